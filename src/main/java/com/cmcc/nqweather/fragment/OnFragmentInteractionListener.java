package com.cmcc.nqweather.fragment;

import android.net.Uri;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
	/**
	 * Called by a fragment to pass uri to its hosting activity.
	 */
	public void onFragmentInteraction(Uri uri);
}
