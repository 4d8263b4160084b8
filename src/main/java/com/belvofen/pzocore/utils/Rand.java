package com.belvofen.pzocore.utils;

import java.util.Random;

public class Rand {
    static Random rnd = new Random();

    // Returns a value in [min, min + max)
    public static int getIntRnd(int min, int max){
        // Random.nextInt throws IllegalArgumentException unless max is positive; min + max may
        // overflow.
        return (min + rnd.nextInt(max));
    }
    /**
     * Uniform in [0.0, 1.0).
     */
    public static float getFloatRnd(){
        return rnd.nextFloat();
    }
}
