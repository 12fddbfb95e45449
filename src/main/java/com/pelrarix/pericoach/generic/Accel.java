/*
 * Mutable holder for one motion reading with ten int components: three Accel axes, three Gyro axes
 * and four Quad values (W, X, Y, Z). Each component has its own getter and setter, and toString
 * prints them all.
 */
package com.pelrarix.pericoach.generic;

public class Accel
{
	private int mAccelX;
	private int mAccelY;
	private int mAccelZ;
	private int mGyroX;
	private int mGyroY;
	private int mGyroZ;
	private int mQuadW;
	private int mQuadX;
	private int mQuadY;
	private int mQuadZ;

	/**
	 * Values are stored as given, with no scaling or range check, in the order accel x,y,z, then
	 * gyro x,y,z, then quad w,x,y,z.
	 */
	public Accel(int ax, int ay, int az, int gx, int gy, int gz, int qw, int qx, int qy, int qz)
	{
		mAccelX = ax;
		mAccelY = ay;
		mAccelZ = az;
		mGyroX = gx;
		mGyroY = gy;
		mGyroZ = gz;
		mQuadW = qw;
		mQuadX = qx;
		mQuadY = qy;
		mQuadZ = qz;
	}

	@Override
	public String toString()
	{
		// The output is the ten values comma-separated inside brackets with no spaces, in
		// constructor order, for example [1,2,3,4,5,6,7,8,9,10].
		StringBuilder output = new StringBuilder();
		output.append("[");
		output.append(mAccelX); output.append(",");
		output.append(mAccelY); output.append(",");
		output.append(mAccelZ); output.append(",");
		output.append(mGyroX); output.append(",");
		output.append(mGyroY); output.append(",");
		output.append(mGyroZ); output.append(",");
		output.append(mQuadW); output.append(",");
		output.append(mQuadX); output.append(",");
		output.append(mQuadY); output.append(",");
		output.append(mQuadZ);
		output.append("]");
		return output.toString();
	}

	public final int getAccelX()
	{
		return mAccelX;
	}

	public final int getAccelY()
	{
		return mAccelY;
	}

	public final int getAccelZ()
	{
		return mAccelZ;
	}

	public final int getGyroX()
	{
		return mGyroX;
	}

	public final int getGyroY()
	{
		return mGyroY;
	}

	public final int getGyroZ()
	{
		return mGyroZ;
	}

	public final int getQuadW()
	{
		return mQuadW;
	}

	public final int getQuadX()
	{
		return mQuadX;
	}

	public final int getQuadY()
	{
		return mQuadY;
	}


	public final int getQuadZ()
	{
		return mQuadZ;
	}

	/**
	 * Each setter overwrites one component alone, and nothing keeps the components consistent with
	 * one another.
	 */
	public final void setAccelX(int mAccelX)
	{
		this.mAccelX = mAccelX;
	}

	public final void setAccelY(int mAccelY)
	{
		this.mAccelY = mAccelY;
	}

	public final void setAccelZ(int mAccelZ)
	{
		this.mAccelZ = mAccelZ;
	}

	public final void setGyroX(int mGyroX)
	{
		this.mGyroX = mGyroX;
	}

	public final void setGyroY(int mGyroY)
	{
		this.mGyroY = mGyroY;
	}

	public final void setGyroZ(int mGyroZ)
	{
		this.mGyroZ = mGyroZ;
	}

	public final void setQuadW(int mQuadW)
	{
		this.mQuadW = mQuadW;
	}

	public final void setQuadX(int mQuadX)
	{
		this.mQuadX = mQuadX;
	}

	public final void setQuadY(int mQuadY)
	{
		this.mQuadY = mQuadY;
	}

	public final void setQuadZ(int mQuadZ)
	{
		this.mQuadZ = mQuadZ;
	}
}
