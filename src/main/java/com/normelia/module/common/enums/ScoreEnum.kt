/*
 * Pairs each score from 1 to 5 with a display label and a drawable resource; both lookups
 * exact-match the score.
 */
package com.normelia.module.common.enums

import com.normelia.module.common.R

enum class ScoreEnum(var score: Int, var value: String, var resource: Int) {

    A_PLUS(5, "优+", R.drawable.class_score_a_plus),
    A(4, "优", R.drawable.class_score_a),
    B(3, "良", R.drawable.class_score_b),
    C(2, "中", R.drawable.class_score_c),
    D(1, "差", R.drawable.class_score_d);

    companion object {
        /**
         * An unmatched score, such as 0 or 6, returns D's label.
         */
        fun getScoreValue(score: Int): String {
            for (se in values()) {
                if (se.score == score) {
                    return se.value
                }
            }
            return D.value
        }

        /**
         * Uses the same scan as getScoreValue and falls back to D's drawable, so any score maps to
         * one of the five drawables.
         */
        fun getResource(score: Int): Int {
            for (se in values()) {
                if (se.score == score) {
                    return se.resource
                }
            }
            return D.resource
        }

    }

}
