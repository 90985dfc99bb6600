/*
 * Stand-in for the iFlytek speech SDK's SpeechError: why a synthesis failed, handed to
 * SynthesizerListener.onCompleted (null there means success).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}
}
