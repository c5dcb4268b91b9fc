package com.welnotra.app.model;

/**
 * A user of the service; IntroActivity keeps one for the invite's receiver and one for its sender.
 */
public class User {
}
