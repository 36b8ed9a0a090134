package com.zensalia.rubik.login;

/**
 * The action that needs a logged-in user. LoginChecker runs it at once when a user is logged in;
 * otherwise LoginActivity keeps it and runs it after a successful login.
 */
public interface LoginCallback {

    void onLoggedIn();
}
