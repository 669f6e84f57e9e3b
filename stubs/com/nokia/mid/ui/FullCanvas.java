package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia phone's full-screen canvas class, which no registry serves. It has no
 * members: the game only loads it by name to tell that it runs on a Nokia phone.
 */
public abstract class FullCanvas extends Canvas
{
}
