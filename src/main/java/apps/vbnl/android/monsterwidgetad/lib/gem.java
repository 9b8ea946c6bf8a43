/*
 * A collectible gem spins in place at a random spot until the player's box overlaps it. After
 * collection it plays half of its 32 frames, moves to a new random spot and runs a mission check:
 * 3 for type 0, 5 for type 1.
 */
package apps.vbnl.android.monsterwidgetad.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.Toast;

import apps.vbnl.android.monsterwidgetad.R;
import apps.vbnl.android.monsterwidgetad.misc.cache;

public class gem
{
		/**
		 * 32 frames, 64 pixels square; type 0 is cut from y = 0 and type 1 from y = 128.
		 */
		private Bitmap[] rotating = new Bitmap[16*2];
	private Rect pos = new Rect();
	private Rect collission = new Rect();
	private int Step = 0;
	private boolean disappeared=false;
	private byte type;
    public gem(Context c, byte type){
    	this.type=type;
Bitmap baseSprite = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.gems_exp);

		for (int xSheet = 0; xSheet < 16*2; xSheet++) {
			if (type==0) rotating[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
					* 64, 0, 64,
					64);
			if (type==1) rotating[xSheet] = Bitmap.createBitmap(baseSprite, xSheet
					* 64, 128, 64,
					64);
		}
		// Left ranges from 0 to 249 and top from 0 to 149, with a 64-pixel square.
		pos = new Rect( (int)(Math.random()*250) , (int)(Math.random()*150), 0,0);
		pos.right=pos.left+64;
		pos.bottom=pos.top+64;
		}
    /**
     * The player is a 64-pixel square from (x, y); a collected gem returns false until it
     * respawns, so one pickup shows one toast.
     */
    public boolean isCollected(int x, int y) {
    	if (disappeared) return false;
    	else {
    		collission.top=y;
    		collission.left=x;
    		collission.bottom=y+64;
    		collission.right=x+64;

    		boolean ok = Rect.intersects(collission,pos);
    		if (ok) {
    					disappeared=true;
    					Step=0;
    			Toast.makeText(cache.main, "Gem collected!", Toast.LENGTH_LONG).show();}
    		return ok;
    		}
 }
    public void resetPos() {
    
		pos = new Rect( (int)(Math.random()*250) , (int)(Math.random()*150), 0,0);
		pos.right=pos.left+64;
		pos.bottom=pos.top+64;
		disappeared=false;
    }
		public int getX() {
			return pos.left;
		}
		public int getY() {
			return pos.top;
		}
		public Bitmap getSprite(){
			Step++;
			if (disappeared) {
				// A collected gem ends its animation after 16 frames, then respawns and reports to
				// the mission; Step restarts, so the frame returned is the first.
				if (Step >= rotating.length/2) {
					Step = 0;
					this.resetPos();
					if (type==0) cache.mission.checkMission((byte) 3);
					if (type==1) cache.mission.checkMission((byte) 5);
				return rotating[Step];
			}
				else return rotating[Step];
			}
			// An uncollected gem loops through all 32 frames.
			if (Step >= rotating.length) {
				Step = 0;
			}
			return rotating[Step];
		}
}
