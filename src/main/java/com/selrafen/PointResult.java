/*
 * Mutable holder of one String value, read by getPoints and replaced by setPoints.
 */
package com.selrafen;

// The number a points service call answers (balance or change result).
final class PointResult {
	private String points;

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
