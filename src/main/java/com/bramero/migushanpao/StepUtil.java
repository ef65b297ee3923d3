/*
 * Turns a step count into a distance and then into calories. A height or weight of zero or below
 * is replaced by a default that depends on sex.
 */
package com.bramero.migushanpao;

public class StepUtil {
	public static double stepToCalorie(double weight, int height, long num, boolean isMale) {
		int distances = stepToDistances(height, num, isMale);
		double defWeight;
		if (weight <= 0) {
			if (isMale) {
				defWeight = 67.7;
			} else {
				defWeight = 59.6;
			}
		} else {
			defWeight = weight;
		}
		// Example: a male with no height or weight given, 1000 steps: the distance is 705, and 705
		// × 67.7 × 1.036 / 1000 is about 49.45.
		return distances * defWeight * 1.036 / 1000d;
	}

	public static int stepToDistances(int height, long num, boolean isMale) {
		if (isMale) {
			if (height <= 0) {
				height = 170;
			}
			// Example: height 170 and 1000 steps give 170 × 0.415 × 1000 / 100 = 705.5, and the
			// int cast truncates it to 705.
			return  (int) (height * 0.415 * num / 100);
		} else {
			if (height <= 0) {
				height = 160;
			}
			return  (int) (height * 0.413 * num / 100);
		}
	}

}
