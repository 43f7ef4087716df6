package com.pelnobex.campusm.fragment;

/**
 * Told when a sign-in web page (SSO or CMAUTH) has finished authorising, so the caller can repeat
 * what needed the sign-in.
 */
public interface AuthorizingFragmentListener {
    /**
     * No data is passed; implementers repeat their own request.
     */
    void finishedWebPageAuthorising();
}
