/*
 * Models one opponent: its health, a randomly chosen look, and the attack and hit frames for that
 * look, cut from a shared enemy sheet. reload() picks a new type, restores full health and recuts
 * the frames. atk() starts the attack animation, and getSprite() steps it until it falls back to
 * the idle code 99.
 */
package apps.vbnl.android.monsterwidgetad.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apps.vbnl.android.monsterwidgetad.R;

public class enemie
{
private Bitmap[] hit;
private Bitmap[] attack;
public int hp=100;
public int fullhp=100;
private byte type;
private byte step;
private byte doWhat=99;
public static final int size=96;
    public enemie(Context c){
    	hit=new Bitmap[17];
    	attack=new Bitmap[17];
    	reload(c);
    }
public void reload(Context c) {
	// Type 0 to 3 takes three 96-pixel rows each, with attack at row type * 3 and hit at the next
	// row; attack has 9, 13, 10 or 9 frames and hit has 9, 9, 7 or 9, and the other slots stay
	// null.
	type=(byte)(Math.random()*4);
	fullhp=100;
	hp=100;
Bitmap baseSprite = BitmapFactory.decodeResource(c.getResources(),
			R.drawable.enemies_exp);

	for (int xSheet = 0; xSheet < hit.length; xSheet++) {
		// Old frames are recycled first, so reload can run again on the same object.
		if (hit[xSheet] != null) hit[xSheet].recycle();
		if (attack[xSheet] != null) attack[xSheet].recycle();
		hit[xSheet] = null;
		attack[xSheet] = null;
		if (( (type==0)&&(xSheet<9) )||( (type==1)&&(xSheet<13) )||( (type==2)&&(xSheet<10) )||( (type==3)&&(xSheet<9) ))
		
		attack[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
				* size, size*(type*3+0), size, size);
		if (( (type==0)&&(xSheet<9) )||( (type==1)&&(xSheet<9) )||( (type==2)&&(xSheet<7) )||( (type==3)&&(xSheet<9) ))
		hit[xSheet] = Bitmap.createBitmap(baseSprite, xSheet * size, size*(type*3+1), size,
				size);
	}
	baseSprite.recycle();
	}


private void reset() {
	step=0;
	doWhat=99;
	}

public void atk() {
	reset();
	doWhat=0;
}

public boolean isDefeated() {
		if (hp<=0) return true;
		else return false;
		}

public void subHp(int hp)
{
this.hp-=hp;
}

/**
 * Advances on every call; stepping past the array or onto a null attack slot resets to idle, which
 * shows attack[0]. For type 0, the ninth call after atk() reaches the null slot 9.
 */
public Bitmap getSprite(){
	step++;
	if (step>=attack.length) {
		reset();
		}
	if (attack[step]==null) {
		reset();
		}
	return 
(doWhat==0)?attack[step]
:(doWhat==1) ?hit[step]
:attack[0];
}
}
