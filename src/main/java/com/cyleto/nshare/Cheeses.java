package com.cyleto.nshare;

import java.util.Random;

/**
 * The avatars a user or a friend may get.
 */
public class Cheeses {
    private static final int[] AVATORS = {
            R.drawable.avator_1, R.drawable.avator_2, R.drawable.avator_3, R.drawable.avator_4
    };

    public static int getRandomCheeseDrawable() {
        // Each call picks one of the four avatars with equal chance.
        return AVATORS[new Random().nextInt(AVATORS.length)];
    }
}
