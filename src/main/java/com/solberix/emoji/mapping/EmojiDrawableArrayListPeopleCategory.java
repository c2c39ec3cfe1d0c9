/*
 * Builds, once at class initialization, one public list of drawable resource ids for the people
 * category in a fixed order. The static block appends 187 ids one after another, so each entry's
 * position is its index, from 0 for the first to 186 for the last. No code here reads the list or
 * changes it after filling it. Callers reach it through the static field, and touching that field
 * makes the JVM run the static block first.
 */
package com.solberix.emoji.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

/**
 * Drawable resource ids of the emojis in the people category.
 */
public class EmojiDrawableArrayListPeopleCategory {

	/** The emoji people. */
	public static ArrayList<Integer> emojiPeople = new ArrayList<Integer>();
	static {
		// Each add autoboxes the int resource constant into an Integer and appends it at the end,
		// so the list order is exactly the source order of these lines; this first id lands at
		// index 0.
		emojiPeople.add(R.drawable.smile);
		emojiPeople.add(R.drawable.laughing);
		emojiPeople.add(R.drawable.blush);
		emojiPeople.add(R.drawable.smiley);
		emojiPeople.add(R.drawable.relaxed);
		emojiPeople.add(R.drawable.smirk);
		emojiPeople.add(R.drawable.heart_eyes);
		emojiPeople.add(R.drawable.kissing_heart);
		emojiPeople.add(R.drawable.kissing_closed_eyes);
		emojiPeople.add(R.drawable.flushed);
		emojiPeople.add(R.drawable.relieved);
		emojiPeople.add(R.drawable.satisfied);
		emojiPeople.add(R.drawable.grin);
		emojiPeople.add(R.drawable.wink);
		emojiPeople.add(R.drawable.stuck_out_tongue_winking_eye);
		emojiPeople.add(R.drawable.stuck_out_tongue_closed_eyes);
		emojiPeople.add(R.drawable.grinning);
		emojiPeople.add(R.drawable.kissing);
		emojiPeople.add(R.drawable.kissing_smiling_eyes);
		emojiPeople.add(R.drawable.stuck_out_tongue);
		emojiPeople.add(R.drawable.sleeping);
		emojiPeople.add(R.drawable.worried);
		emojiPeople.add(R.drawable.frowning);
		emojiPeople.add(R.drawable.anguished);
		emojiPeople.add(R.drawable.open_mouth);
		emojiPeople.add(R.drawable.grimacing);
		emojiPeople.add(R.drawable.confused);
		emojiPeople.add(R.drawable.hushed);
		emojiPeople.add(R.drawable.expressionless);
		emojiPeople.add(R.drawable.unamused);
		emojiPeople.add(R.drawable.sweat_smile);
		emojiPeople.add(R.drawable.sweat);
		emojiPeople.add(R.drawable.disappointed_relieved);
		emojiPeople.add(R.drawable.weary);
		emojiPeople.add(R.drawable.pensive);
		emojiPeople.add(R.drawable.disappointed);
		emojiPeople.add(R.drawable.confounded);
		emojiPeople.add(R.drawable.fearful);
		emojiPeople.add(R.drawable.cold_sweat);
		emojiPeople.add(R.drawable.persevere);
		emojiPeople.add(R.drawable.cry);
		emojiPeople.add(R.drawable.sob);
		emojiPeople.add(R.drawable.joy);
		emojiPeople.add(R.drawable.astonished);
		emojiPeople.add(R.drawable.scream);
		// An entry's index is its offset from the first add, so this one sits at index 45, the
		// 46th add; inserting or removing any line above shifts every later index by one, which
		// matters to any code that maps a position back to an id.
		emojiPeople.add(R.drawable.neckbeard);
		emojiPeople.add(R.drawable.tired_face);
		emojiPeople.add(R.drawable.angry);
		emojiPeople.add(R.drawable.rage);
		emojiPeople.add(R.drawable.triumph);
		emojiPeople.add(R.drawable.sleepy);
		emojiPeople.add(R.drawable.yum);
		emojiPeople.add(R.drawable.mask);
		emojiPeople.add(R.drawable.sunglasses);
		emojiPeople.add(R.drawable.dizzy_face);
		emojiPeople.add(R.drawable.imp);
		emojiPeople.add(R.drawable.smiling_imp);
		emojiPeople.add(R.drawable.neutral_face);
		emojiPeople.add(R.drawable.no_mouth);
		emojiPeople.add(R.drawable.innocent);
		emojiPeople.add(R.drawable.alien);
		// The list keeps no group boundaries of its own, so the run of heart-named ids that starts
		// here at index 61 is only a contiguous span of positions, not a separate sublist.
		emojiPeople.add(R.drawable.yellow_heart);
		emojiPeople.add(R.drawable.blue_heart);
		emojiPeople.add(R.drawable.purple_heart);
		emojiPeople.add(R.drawable.heart);
		emojiPeople.add(R.drawable.green_heart);
		emojiPeople.add(R.drawable.broken_heart);
		emojiPeople.add(R.drawable.heartbeat);
		emojiPeople.add(R.drawable.heartpulse);
		emojiPeople.add(R.drawable.two_hearts);
		emojiPeople.add(R.drawable.revolving_hearts);
		emojiPeople.add(R.drawable.cupid);
		emojiPeople.add(R.drawable.sparkling_heart);
		emojiPeople.add(R.drawable.sparkles);
		emojiPeople.add(R.drawable.star);
		emojiPeople.add(R.drawable.star2);
		emojiPeople.add(R.drawable.dizzy);
		emojiPeople.add(R.drawable.boom);
		emojiPeople.add(R.drawable.collision);
		emojiPeople.add(R.drawable.anger);
		emojiPeople.add(R.drawable.exclamation);
		emojiPeople.add(R.drawable.question);
		emojiPeople.add(R.drawable.grey_exclamation);
		emojiPeople.add(R.drawable.grey_question);
		emojiPeople.add(R.drawable.zzz);
		emojiPeople.add(R.drawable.dash);
		emojiPeople.add(R.drawable.sweat_drops);
		emojiPeople.add(R.drawable.notes);
		emojiPeople.add(R.drawable.musical_note);
		emojiPeople.add(R.drawable.fire);
		emojiPeople.add(R.drawable.shit);
		// The add calls do no check for repeated ids, so a resource constant appended twice would
		// simply take two positions; size() counts entries, not distinct images. This entry is
		// index 91.
		emojiPeople.add(R.drawable.thumbsup);
		emojiPeople.add(R.drawable.thumbsdown);
		emojiPeople.add(R.drawable.ok_hand);
		emojiPeople.add(R.drawable.punch);
		emojiPeople.add(R.drawable.fist);
		emojiPeople.add(R.drawable.v);
		emojiPeople.add(R.drawable.wave);
		emojiPeople.add(R.drawable.hand);
		emojiPeople.add(R.drawable.raised_hand);
		emojiPeople.add(R.drawable.open_hands);
		emojiPeople.add(R.drawable.point_up);
		emojiPeople.add(R.drawable.point_down);
		emojiPeople.add(R.drawable.point_left);
		emojiPeople.add(R.drawable.point_right);
		emojiPeople.add(R.drawable.raised_hands);
		emojiPeople.add(R.drawable.pray);
		emojiPeople.add(R.drawable.point_up_2);
		emojiPeople.add(R.drawable.clap);
		emojiPeople.add(R.drawable.muscle);
		emojiPeople.add(R.drawable.metal);
		emojiPeople.add(R.drawable.walking);
		emojiPeople.add(R.drawable.runner);
		emojiPeople.add(R.drawable.running);
		// ArrayList grows its backing array whenever these appends pass its current capacity, so
		// the 187 adds cause several internal resizes during initialization; the size then stays
		// 187 unless some caller changes the public list.
		emojiPeople.add(R.drawable.couple);
		emojiPeople.add(R.drawable.family);
		emojiPeople.add(R.drawable.two_men_holding_hands);
		emojiPeople.add(R.drawable.two_women_holding_hands);
		emojiPeople.add(R.drawable.dancer);
		emojiPeople.add(R.drawable.dancers);
		emojiPeople.add(R.drawable.ok_woman);
		emojiPeople.add(R.drawable.no_good);
		emojiPeople.add(R.drawable.information_desk_person);
		emojiPeople.add(R.drawable.raising_hand);
		emojiPeople.add(R.drawable.bride_with_veil);
		emojiPeople.add(R.drawable.person_with_pouting_face);
		emojiPeople.add(R.drawable.person_frowning);
		emojiPeople.add(R.drawable.bow);
		emojiPeople.add(R.drawable.couplekiss);
		emojiPeople.add(R.drawable.couple_with_heart);
		emojiPeople.add(R.drawable.massage);
		emojiPeople.add(R.drawable.haircut);
		emojiPeople.add(R.drawable.nail_care);
		emojiPeople.add(R.drawable.boy);
		emojiPeople.add(R.drawable.girl);
		emojiPeople.add(R.drawable.woman);
		emojiPeople.add(R.drawable.man);
		emojiPeople.add(R.drawable.baby);
		emojiPeople.add(R.drawable.older_woman);
		emojiPeople.add(R.drawable.older_man);
		emojiPeople.add(R.drawable.person_with_blond_hair);
		emojiPeople.add(R.drawable.man_with_gua_pi_mao);
		emojiPeople.add(R.drawable.man_with_turban);
		emojiPeople.add(R.drawable.construction_worker);
		emojiPeople.add(R.drawable.cop);
		emojiPeople.add(R.drawable.angel);
		emojiPeople.add(R.drawable.princess);
		// This entry is index 147, and the block keeps appending until the final line. Other
		// threads that touch the field during initialization wait for the class to finish
		// initializing, so they see the whole list, not a partial one.
		emojiPeople.add(R.drawable.smiley_cat);
		emojiPeople.add(R.drawable.smile_cat);
		emojiPeople.add(R.drawable.heart_eyes_cat);
		emojiPeople.add(R.drawable.kissing_cat);
		emojiPeople.add(R.drawable.smirk_cat);
		emojiPeople.add(R.drawable.scream_cat);
		emojiPeople.add(R.drawable.crying_cat_face);
		emojiPeople.add(R.drawable.joy_cat);
		emojiPeople.add(R.drawable.pouting_cat);
		emojiPeople.add(R.drawable.japanese_ogre);
		emojiPeople.add(R.drawable.japanese_goblin);
		emojiPeople.add(R.drawable.see_no_evil);
		emojiPeople.add(R.drawable.hear_no_evil);
		emojiPeople.add(R.drawable.speak_no_evil);
		emojiPeople.add(R.drawable.guardsman);
		emojiPeople.add(R.drawable.skull);
		emojiPeople.add(R.drawable.feet);
		emojiPeople.add(R.drawable.lips);
		emojiPeople.add(R.drawable.kiss);
		emojiPeople.add(R.drawable.droplet);
		emojiPeople.add(R.drawable.ear);
		emojiPeople.add(R.drawable.eyes);
		emojiPeople.add(R.drawable.nose);
		emojiPeople.add(R.drawable.tongue);
		emojiPeople.add(R.drawable.love_letter);
		emojiPeople.add(R.drawable.bust_in_silhouette);
		emojiPeople.add(R.drawable.busts_in_silhouette);
		emojiPeople.add(R.drawable.speech_balloon);
		emojiPeople.add(R.drawable.thought_balloon);
		// The last eleven entries, indices 176 through 186, are appended the same way as every
		// earlier one; the list treats all resource ids alike whatever their names.
		emojiPeople.add(R.drawable.feelsgood);
		emojiPeople.add(R.drawable.finnadie);
		emojiPeople.add(R.drawable.goberserk);
		emojiPeople.add(R.drawable.godmode);
		emojiPeople.add(R.drawable.hurtrealbad);
		emojiPeople.add(R.drawable.rage1);
		emojiPeople.add(R.drawable.rage2);
		emojiPeople.add(R.drawable.rage3);
		emojiPeople.add(R.drawable.rage4);
		emojiPeople.add(R.drawable.suspect);
		// This last add makes the size 187 and puts this id at index 186, which is size() minus
		// one; appending new ids after it leaves every existing index unchanged, unlike inserting
		// them earlier in the block.
		emojiPeople.add(R.drawable.trollface);
	};
}
