/*
 * Defines another empty subclass that behaves exactly like GuessULikeActivity under its own class
 * name.
 */
package com.qualatec.nciyuan.app.activity;

public class GuessULikeVActivity extends GuessULikeActivity {

}
