package com.tortemex.app.wls;

/**
 * Holds an initial vertical speed plus x and y speeds. All three are plain mutable floats with no
 * range checks.
 */
public class AccSpeed {
	float initYSpeed = 0;
	float vxSpeed = 0;
	float vySpeed = 0;
	
	
	/**
	 * Leaves all three speeds at zero.
	 */
	public AccSpeed(){
		
	}
	public AccSpeed(float y,float vx,float vy ){
		this.initYSpeed = y;
		this.vxSpeed = vx;
		this.vySpeed = vy;
		
	}
	public float getInitYSpeed() {
		return initYSpeed;
	}
	public void setInitYSpeed(float initYSpeed) {
		this.initYSpeed = initYSpeed;
	}
	
	public float getVxSpeed() {
		return vxSpeed;
	}
	public void setVxSpeed(float vxSpeed) {
		this.vxSpeed = vxSpeed;
	}
	public float getVySpeed() {
		return vySpeed;
	}
	public void setVySpeed(float vySpeed) {
		this.vySpeed = vySpeed;
	}

}
