/*
 * Keeps a local server socket named "nqweather.1" listening and reports through a volatile flag
 * whether a client has connected since the last failure. run rebinds the socket one second after
 * each failure and stops if interrupted during that pause.
 */
package com.cmcc.nqweather.task;

import android.net.LocalServerSocket;
import android.util.Log;

import java.io.IOException;

/**
 * 线程监听本地socket连接
 */
public class ServiceSocketThread implements Runnable {

    private volatile boolean socketState; //当前SOCKET连接的状态

    public boolean getSocketState(){
        return socketState;
    }

    @Override
    public void run() {
        while (true) {
            doRun();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void doRun(){
        Log.d("ServiceSocketThread", "run");
        LocalServerSocket mServerSocket = null;
        try {

            mServerSocket = new LocalServerSocket("nqweather.1");

            // Each accepted connection sets the flag to true. The loop only exits through an
            // exception, which clears the flag and closes the socket so run can rebind.
            while (true) {// 阻塞，直到收到一个socket连接.
                mServerSocket.accept();

                socketState = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            socketState = false;
            try {
                if(mServerSocket != null){
                    mServerSocket.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
