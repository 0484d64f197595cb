package com.melletro.muter;

/** The main grid's drag: the position of the dragged cell, -1 when none is dragged. */
public class DragState {
    public static int dragPosition = -1;
}
