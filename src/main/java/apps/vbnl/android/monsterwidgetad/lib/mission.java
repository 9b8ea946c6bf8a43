/*
 * Picks one of eight daily missions when constructed, loads its name, description and reward text
 * from string resources through cache.main, and tracks progress toward a per-mission target count.
 * checkMission is fed event type codes; when the code matches today's mission it raises the
 * progress count, clamps it to the target and, on first reaching the target, grants the reward to
 * cache.dragon. todayMissionSolved keeps the reward from being paid twice for the same mission.
 * Both cache.main and cache.dragon must be set before this class is used.
 */
package apps.vbnl.android.monsterwidgetad.lib;

import apps.vbnl.android.monsterwidgetad.R;
import apps.vbnl.android.monsterwidgetad.misc.cache;

import java.util.Date;

public class mission {

	public boolean todayMissionSolved = false;
	public String name, description, reward;
	/**
	 * descriptionParts is current progress and descriptionPartsComplete the target; only
	 * todayMissionDate gets the -1 initializer, while the other three start at 0. todayMissionDate
	 * holds a weekday from Date.getDay (0 to 6), so -1 means no mission has been picked yet.
	 */
	public int descriptionParts, descriptionPartsComplete, todayMission, todayMissionDate = -1;
	/**
	 * Exclusion flags: when set, mission index 0 or 7 respectively is rerolled away in the
	 * constructor.
	 */
	public boolean mission1 = false, mission8 = false;
	
	public mission() {
		Date now = new Date();
		// Field initializers run before this body, so todayMissionDate is still -1 here and can
		// never equal a weekday of 0 to 6; a fresh instance therefore always rolls a mission.
		if(todayMissionDate!=now.getDay()) {
			this.todayMissionSolved = false;
			this.todayMissionDate = now.getDay();
			// Math.random() lies in [0,1), so the cast yields 0 to 7 with equal odds; for example
			// 0.93*8 = 7.44 gives 7.
			this.todayMission = (int) (Math.random()*8);			
			
			// Rerolls until the pick is not an excluded index.
			while((mission1&&this.todayMission==0) || (mission8&&this.todayMission==7)) {
				this.todayMission = (int) (Math.random()*8);
			}
			
			// Must follow the roll, because loadMissionDetails selects its target and texts by
			// todayMission.
			this.loadMissionDetails();
		}
		
	}
	
	/**
	 * Type codes 1 to 7 advance missions 0 to 6 (type equals todayMission+1), while mission 7
	 * advances on any call. Example: mission 3 has target 1, so one call with type 4 makes
	 * progress 1 of 1, sets solved and grants 100 XP, 5 max HP and one solved-mission count; later
	 * calls stay clamped at 1 and the solved flag blocks a second reward.
	 */
	public void checkMission(byte type) {
		if(this.todayMission==0&&type==1) {
			this.descriptionParts++;
			// Clamp so progress never passes the target, which keeps the equality check below true
			// for any repeated event.
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			// Reward only on the first completion; the flag stays set for the life of this
			// instance.
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==1&&type==2) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==2&&type==3) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==3&&type==4) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==4&&type==5) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==5&&type==6) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		if(this.todayMission==6&&type==7) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
		
		// No type test here, so every checkMission call counts toward mission 7.
		if(this.todayMission==7) {
			this.descriptionParts++;
			if(this.descriptionParts > this.descriptionPartsComplete) {
				this.descriptionParts = this.descriptionPartsComplete;
			}
			
			if(this.descriptionParts == this.descriptionPartsComplete&&!this.todayMissionSolved) {
				this.todayMissionSolved = true;
				cache.dragon.addXp(100);
				cache.dragon.addCompleteHP(5);
				cache.dragon.addMissionSolved();
			}
		}
	}
	
	/**
	 * Resets progress to 0 and sets the target and texts for todayMission; targets by index are 3,
	 * 10, 10, 1, 10, 2, 1000, 10, and the resource suffix is the index plus one. An index outside
	 * 0 to 7 leaves every field unchanged.
	 */
	void loadMissionDetails() {
		if(this.todayMission==0) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 3;
			this.description = cache.main.getString(R.string.mission_description_1);
			this.name = cache.main.getString(R.string.mission_name_1);
			this.reward = cache.main.getString(R.string.mission_reward_1);
		}
		
		if(this.todayMission==1) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 10;
			this.description = cache.main.getString(R.string.mission_description_2);
			this.name = cache.main.getString(R.string.mission_name_2);
			this.reward = cache.main.getString(R.string.mission_reward_2);
		}
		
		if(this.todayMission==2) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 10;
			this.description = cache.main.getString(R.string.mission_description_3);
			this.name = cache.main.getString(R.string.mission_name_3);
			this.reward = cache.main.getString(R.string.mission_reward_3);
		}
		
		if(this.todayMission==3) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 1;
			this.description = cache.main.getString(R.string.mission_description_4);
			this.name = cache.main.getString(R.string.mission_name_4);
			this.reward = cache.main.getString(R.string.mission_reward_4);
		}
		
		if(this.todayMission==4) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 10;
			this.description = cache.main.getString(R.string.mission_description_5);
			this.name = cache.main.getString(R.string.mission_name_5);
			this.reward = cache.main.getString(R.string.mission_reward_5);
		}
		
		if(this.todayMission==5) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 2;
			this.description = cache.main.getString(R.string.mission_description_6);
			this.name = cache.main.getString(R.string.mission_name_6);
			this.reward = cache.main.getString(R.string.mission_reward_6);
		}
		
		if(this.todayMission==6) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 1000;
			this.description = cache.main.getString(R.string.mission_description_7);
			this.name = cache.main.getString(R.string.mission_name_7);
			this.reward = cache.main.getString(R.string.mission_reward_7);
		}
		
		if(this.todayMission==7) {
			this.descriptionParts = 0;
			this.descriptionPartsComplete = 10;
			this.description = cache.main.getString(R.string.mission_description_8);
			this.name = cache.main.getString(R.string.mission_name_8);
			this.reward = cache.main.getString(R.string.mission_reward_8);
		}
		
	}
	
}
