/*
 * Holds a left and a right position fixed at construction, plus a list of strings that starts
 * empty; nothing in this class adds to it.
 */
package com.solvevia.high_school_zombi;

import java.util.ArrayList;

/**
 * Переносис текст по строкам
 */
public class TextHolder {
    ArrayList<String> textArray = new ArrayList<>();
    int leftPos;
    int rightPos;

    public TextHolder(int leftP, int rightP) {
        leftPos = leftP;
        rightPos = rightP;
    }



    public int getLeftPos() {
        return leftPos;
    }

    public int getRightPos() {
        return rightPos;
    }
}
