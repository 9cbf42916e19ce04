/*
 * Subclasses the support library FileProvider and adds no behaviour of its own.
 */
package com.valletor.worldtimeplanner;

import android.support.v4.content.FileProvider;

public class TestFileProvider extends FileProvider {
}
