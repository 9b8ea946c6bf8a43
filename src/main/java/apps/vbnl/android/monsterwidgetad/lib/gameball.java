/*
 * Moves a ball from a random point just outside a 320 by 240 area toward a fixed target near its
 * centre, two pixels per update. resetPosition() launches it and update() moves it. It stops once
 * isClicked() or isInTarget() succeeds.
 */
package apps.vbnl.android.monsterwidgetad.lib;

public class gameball
{
	private static final int size = 24;
	private static final float targetX = 158;
	private static final float targetY = 122;
	private static final int speed = 2;
	private float posX=0;
	private float posY=0;
	private int way=0;
	private boolean isActive=false;
	public void resetPosition() {
		// Side 0 is the top, 1 the bottom, 2 the left and 3 the right; the free coordinate runs
		// from -20 to 319 across or from -20 to 239 down.
		byte side = (byte)(Math.random()*4);
		if (side==0) {
		posX=(int)(Math.random()*340)-20;
		posY=-20;
			}
		if (side==1) {
			posX=(int)(Math.random()*340)-20;
			posY=240;
				}
		if (side==2) {
			posX=-20;
			posY=(int)(Math.random()*260)-20;
				}
		if (side==3) {
			posX=320;
			posY=(int)(Math.random()*260)-20;
				}
		double dx = targetX-posX;
		double dy = targetY-posY;

		// way is a compass angle, 0 up and growing clockwise, to match sin for x and minus cos for
		// y in update(); a start at (-20, 122) gives atan2(0, 178) = 0, so way = 90 and the ball
		// moves right.
		double direction = Math.atan2(dy, dx);
		// convert to degrees, 0 pointing up
			way=(int)(180*direction/Math.PI);
			way+=90;
			if (way<0) way+=360;
			isActive=true;
		}
	public void update() {
		if (isActive) {
		double direction = Math.PI *2 * way/360;
		
		posX+=speed *Math.sin(direction);
		posY-=speed * Math.cos(direction);
		}
	}
	/**
	 * The hit box is size by size, measured from the top-left corner at posX, posY.
	 */
	public boolean isClicked(float x, float y) {
		if(
				(x>=posX)
				&&
				(x<=posX+size)
				&&
				(y>=posY)
				&&
				(y<=posY+size)
				
			)
		{ isActive=false;
			return true;}
		else
			return false;
		}
		
	public boolean isActive() {
		return isActive;
		}
	/**
	 * Arrival means being within 10 pixels of the target on both axes, which also stops the ball.
	 */
	public boolean isInTarget() {
		if ((posX>(targetX-10))&&(posX<(targetX+10))&&(posY>(targetY-10))&&(posY<(targetY+10)))
		{isActive=false; return true;}
		else return false;
		}
		public int getX() {
			return (int)posX;
		}
		public int getY() {
			return (int)posY;
		}

}
