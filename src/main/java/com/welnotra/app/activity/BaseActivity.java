/*
 * Requires every subclass screen to accept API responses as a Bundle.
 */
package com.welnotra.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract void apiCallBack(Bundle bundle);
}
