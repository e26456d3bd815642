/*
 * Provides a static check method that takes one boolean condition.
 */
package it.velreto.icolib;

import android.annotation.SuppressLint;

/**
 * Silences Android lint's DefaultLocale warning across the whole class.
 */
@SuppressLint("DefaultLocale")
public class IcoCheck
{
public static void check(boolean condition)
 {
 }
}
