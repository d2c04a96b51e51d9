/*
 * Defines an empty subclass that inherits every behavior of GuessULikeActivity without overriding
 * anything.
 */
package com.qualatec.nciyuan.app.activity;

public class GuessULikeHActivity extends GuessULikeActivity {

}
