/*
 * Builds one ordered list of Android drawable resource IDs for an emoji category that covers
 * gifts, devices, office items, sports gear, clothing, drinks, food and fruit. The field
 * initializer creates the list, and the static block then fills it once, in source order, when the
 * JVM first initializes the class. The field is public and static, so every caller reads the same
 * list, and an entry's position in that list is its index. The block makes 259 adds. The first,
 * bamboo, lands at index 0 and the last, corn, at index 258.
 */
package com.solberix.emoji.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

/**
 * Every member is static, so all callers share one list, and nothing here needs an instance. The
 * implicit constructor exists but adds no state.
 */
public class EmojiDrawableArrayListObjectsCategory {

	/**
	 * ArrayList cannot hold primitives, so each int resource ID from R.drawable is autoboxed to an
	 * Integer when it is added. This declaration comes before the static block, and Java runs
	 * static initializers in textual order, so the list already exists when the block starts
	 * adding. The field is neither final nor wrapped, so any code that reassigns or edits it
	 * changes the list for every reader.
	 */
	public static ArrayList<Integer> emojiObjects = new ArrayList<Integer>();
	
	static{
		
		// Each add appends at the next free index, so source order is list order. For example,
		// bamboo gets index 0 and gift_heart gets index 1. Inserting a line between two others
		// shifts every later index up by one, while appending after the last line leaves all
		// earlier indices unchanged. ArrayList accepts repeats, so a name added twice would take
		// two positions and push later entries back.
		emojiObjects.add(R.drawable.bamboo);
		emojiObjects.add(R.drawable.gift_heart);
		emojiObjects.add(R.drawable.dolls);
		emojiObjects.add(R.drawable.school_satchel);
		emojiObjects.add(R.drawable.mortar_board);
		emojiObjects.add(R.drawable.flags);
		emojiObjects.add(R.drawable.fireworks);
		emojiObjects.add(R.drawable.sparkler);
		emojiObjects.add(R.drawable.wind_chime);
		emojiObjects.add(R.drawable.rice_scene);
		emojiObjects.add(R.drawable.jack_o_lantern);
		emojiObjects.add(R.drawable.ghost);
		emojiObjects.add(R.drawable.santa);
		emojiObjects.add(R.drawable.christmas_tree);
		emojiObjects.add(R.drawable.gift);
		emojiObjects.add(R.drawable.bell);
		emojiObjects.add(R.drawable.no_bell);
		emojiObjects.add(R.drawable.tanabata_tree);
		emojiObjects.add(R.drawable.tada);
		emojiObjects.add(R.drawable.confetti_ball);
		emojiObjects.add(R.drawable.balloon);
		emojiObjects.add(R.drawable.crystal_ball);
		// The media and device run starts here. cd is the 23rd add, so its index is 36 minus 14,
		// which is 22. Use that offset to find any entry's index from its place in this block.
		emojiObjects.add(R.drawable.cd);
		emojiObjects.add(R.drawable.dvd);
		emojiObjects.add(R.drawable.floppy_disk);
		emojiObjects.add(R.drawable.camera);
		emojiObjects.add(R.drawable.video_camera);
		emojiObjects.add(R.drawable.movie_camera);
		emojiObjects.add(R.drawable.computer);
		emojiObjects.add(R.drawable.tv);
		emojiObjects.add(R.drawable.iphone);
		emojiObjects.add(R.drawable.phone);
		emojiObjects.add(R.drawable.telephone);
		emojiObjects.add(R.drawable.telephone_receiver);
		emojiObjects.add(R.drawable.pager);
		emojiObjects.add(R.drawable.fax);
		emojiObjects.add(R.drawable.minidisc);
		emojiObjects.add(R.drawable.vhs);
		emojiObjects.add(R.drawable.sound);
		emojiObjects.add(R.drawable.speaker);
		emojiObjects.add(R.drawable.mute);
		emojiObjects.add(R.drawable.loudspeaker);
		emojiObjects.add(R.drawable.mega);
		emojiObjects.add(R.drawable.hourglass);
		emojiObjects.add(R.drawable.hourglass_flowing_sand);
		emojiObjects.add(R.drawable.alarm_clock);
		emojiObjects.add(R.drawable.watch);
		emojiObjects.add(R.drawable.radio);
		emojiObjects.add(R.drawable.satellite);
		emojiObjects.add(R.drawable.loop);
		emojiObjects.add(R.drawable.mag);
		emojiObjects.add(R.drawable.mag_right);
		emojiObjects.add(R.drawable.unlock);
		emojiObjects.add(R.drawable.lock);
		emojiObjects.add(R.drawable.lock_with_ink_pen);
		emojiObjects.add(R.drawable.closed_lock_with_key);
		emojiObjects.add(R.drawable.key);
		emojiObjects.add(R.drawable.bulb);
		emojiObjects.add(R.drawable.flashlight);
		emojiObjects.add(R.drawable.high_brightness);
		emojiObjects.add(R.drawable.low_brightness);
		emojiObjects.add(R.drawable.electric_plug);
		emojiObjects.add(R.drawable.battery);
		emojiObjects.add(R.drawable.calling);
		emojiObjects.add(R.drawable.email);
		emojiObjects.add(R.drawable.mailbox);
		emojiObjects.add(R.drawable.postbox);
		emojiObjects.add(R.drawable.bath);
		emojiObjects.add(R.drawable.bathtub);
		emojiObjects.add(R.drawable.shower);
		emojiObjects.add(R.drawable.toilet);
		emojiObjects.add(R.drawable.wrench);
		emojiObjects.add(R.drawable.nut_and_bolt);
		emojiObjects.add(R.drawable.hammer);
		emojiObjects.add(R.drawable.seat);
		// The money entries start at moneybag, which is index 75. The currency entries after it
		// follow in the order written here, not in any sorted order.
		emojiObjects.add(R.drawable.moneybag);
		emojiObjects.add(R.drawable.yen);
		emojiObjects.add(R.drawable.dollar);
		emojiObjects.add(R.drawable.pound);
		emojiObjects.add(R.drawable.euro);
		emojiObjects.add(R.drawable.credit_card);
		emojiObjects.add(R.drawable.money_with_wings);
		emojiObjects.add(R.drawable.e_mail);
		emojiObjects.add(R.drawable.inbox_tray);
		emojiObjects.add(R.drawable.outbox_tray);
		emojiObjects.add(R.drawable.envelope);
		emojiObjects.add(R.drawable.incoming_envelope);
		emojiObjects.add(R.drawable.postal_horn);
		emojiObjects.add(R.drawable.mailbox_closed);
		emojiObjects.add(R.drawable.mailbox_with_mail);
		emojiObjects.add(R.drawable.mailbox_with_no_mail);
		emojiObjects.add(R.drawable.door);
		emojiObjects.add(R.drawable.smoking);
		emojiObjects.add(R.drawable.bomb);
		emojiObjects.add(R.drawable.gun);
		emojiObjects.add(R.drawable.hocho);
		emojiObjects.add(R.drawable.pill);
		emojiObjects.add(R.drawable.syringe);
		// The paper and office run begins at page_facing_up, index 98. Names that look alike, such
		// as pencil2 here and pencil further down, are separate resources with separate positions.
		emojiObjects.add(R.drawable.page_facing_up);
		emojiObjects.add(R.drawable.page_with_curl);
		emojiObjects.add(R.drawable.bookmark_tabs);
		emojiObjects.add(R.drawable.bar_chart);
		emojiObjects.add(R.drawable.chart_with_upwards_trend);
		emojiObjects.add(R.drawable.chart_with_downwards_trend);
		emojiObjects.add(R.drawable.scroll);
		emojiObjects.add(R.drawable.clipboard);
		emojiObjects.add(R.drawable.calendar);
		emojiObjects.add(R.drawable.date);
		emojiObjects.add(R.drawable.card_index);
		emojiObjects.add(R.drawable.file_folder);
		emojiObjects.add(R.drawable.open_file_folder);
		emojiObjects.add(R.drawable.scissors);
		emojiObjects.add(R.drawable.pushpin);
		emojiObjects.add(R.drawable.paperclip);
		emojiObjects.add(R.drawable.black_nib);
		emojiObjects.add(R.drawable.pencil2);
		emojiObjects.add(R.drawable.straight_ruler);
		emojiObjects.add(R.drawable.triangular_ruler);
		emojiObjects.add(R.drawable.closed_book);
		emojiObjects.add(R.drawable.green_book);
		emojiObjects.add(R.drawable.blue_book);
		emojiObjects.add(R.drawable.orange_book);
		emojiObjects.add(R.drawable.notebook);
		emojiObjects.add(R.drawable.notebook_with_decorative_cover);
		emojiObjects.add(R.drawable.ledger);
		emojiObjects.add(R.drawable.books);
		emojiObjects.add(R.drawable.bookmark);
		emojiObjects.add(R.drawable.name_badge);
		emojiObjects.add(R.drawable.microscope);
		emojiObjects.add(R.drawable.telescope);
		emojiObjects.add(R.drawable.newspaper);
		// The sports entries begin with football at index 131. The ball and board items stay
		// together only because their adds sit next to each other.
		emojiObjects.add(R.drawable.football);
		emojiObjects.add(R.drawable.basketball);
		emojiObjects.add(R.drawable.soccer);
		emojiObjects.add(R.drawable.baseball);
		emojiObjects.add(R.drawable.tennis);
		emojiObjects.add(R.drawable.ball_8);
		emojiObjects.add(R.drawable.rugby_football);
		emojiObjects.add(R.drawable.bowling);
		emojiObjects.add(R.drawable.golf);
		emojiObjects.add(R.drawable.mountain_bicyclist);
		emojiObjects.add(R.drawable.bicyclist);
		emojiObjects.add(R.drawable.horse_racing);
		emojiObjects.add(R.drawable.snowboarder);
		emojiObjects.add(R.drawable.swimmer);
		emojiObjects.add(R.drawable.surfer);
		emojiObjects.add(R.drawable.ski);
		// The four card suits run from spades at index 147 to diamonds at index 150, followed by
		// gem and ring.
		emojiObjects.add(R.drawable.spades);
		emojiObjects.add(R.drawable.hearts);
		emojiObjects.add(R.drawable.clubs);
		emojiObjects.add(R.drawable.diamonds);
		emojiObjects.add(R.drawable.gem);
		emojiObjects.add(R.drawable.ring);
		emojiObjects.add(R.drawable.trophy);
		emojiObjects.add(R.drawable.musical_score);
		emojiObjects.add(R.drawable.musical_keyboard);
		emojiObjects.add(R.drawable.violin);
		emojiObjects.add(R.drawable.space_invader);
		emojiObjects.add(R.drawable.video_game);
		emojiObjects.add(R.drawable.black_joker);
		emojiObjects.add(R.drawable.flower_playing_cards);
		emojiObjects.add(R.drawable.game_die);
		emojiObjects.add(R.drawable.dart);
		emojiObjects.add(R.drawable.mahjong);
		emojiObjects.add(R.drawable.clapper);
		emojiObjects.add(R.drawable.memo);
		emojiObjects.add(R.drawable.pencil);
		emojiObjects.add(R.drawable.book);
		emojiObjects.add(R.drawable.art);
		emojiObjects.add(R.drawable.microphone);
		emojiObjects.add(R.drawable.headphones);
		emojiObjects.add(R.drawable.trumpet);
		emojiObjects.add(R.drawable.saxophone);
		emojiObjects.add(R.drawable.guitar);
		// The clothing and accessory run starts with shoe at index 174. mans_shoe comes much
		// later, at index 192, because position follows line order and not name.
		emojiObjects.add(R.drawable.shoe);
		emojiObjects.add(R.drawable.sandal);
		emojiObjects.add(R.drawable.high_heel);
		emojiObjects.add(R.drawable.lipstick);
		emojiObjects.add(R.drawable.boot);
		emojiObjects.add(R.drawable.shirt);
		emojiObjects.add(R.drawable.tshirt);
		emojiObjects.add(R.drawable.necktie);
		emojiObjects.add(R.drawable.womans_clothes);
		emojiObjects.add(R.drawable.dress);
		emojiObjects.add(R.drawable.running_shirt_with_sash);
		emojiObjects.add(R.drawable.jeans);
		emojiObjects.add(R.drawable.kimono);
		emojiObjects.add(R.drawable.bikini);
		emojiObjects.add(R.drawable.ribbon);
		emojiObjects.add(R.drawable.tophat);
		emojiObjects.add(R.drawable.crown);
		emojiObjects.add(R.drawable.womans_hat);
		emojiObjects.add(R.drawable.mans_shoe);
		emojiObjects.add(R.drawable.closed_umbrella);
		emojiObjects.add(R.drawable.briefcase);
		emojiObjects.add(R.drawable.handbag);
		emojiObjects.add(R.drawable.pouch);
		emojiObjects.add(R.drawable.purse);
		emojiObjects.add(R.drawable.eyeglasses);
		emojiObjects.add(R.drawable.fishing_pole_and_fish);
		// Drinks start at coffee, index 200, and lead into food from fork_and_knife at index 209.
		// Both icecream and ice_cream appear further down as two distinct entries.
		emojiObjects.add(R.drawable.coffee);
		emojiObjects.add(R.drawable.tea);
		emojiObjects.add(R.drawable.sake);
		emojiObjects.add(R.drawable.baby_bottle);
		emojiObjects.add(R.drawable.beer);
		emojiObjects.add(R.drawable.beers);
		emojiObjects.add(R.drawable.cocktail);
		emojiObjects.add(R.drawable.tropical_drink);
		emojiObjects.add(R.drawable.wine_glass);
		emojiObjects.add(R.drawable.fork_and_knife);
		emojiObjects.add(R.drawable.pizza);
		emojiObjects.add(R.drawable.hamburger);
		emojiObjects.add(R.drawable.fries);
		emojiObjects.add(R.drawable.poultry_leg);
		emojiObjects.add(R.drawable.meat_on_bone);
		emojiObjects.add(R.drawable.spaghetti);
		emojiObjects.add(R.drawable.curry);
		emojiObjects.add(R.drawable.fried_shrimp);
		emojiObjects.add(R.drawable.bento);
		emojiObjects.add(R.drawable.sushi);
		emojiObjects.add(R.drawable.fish_cake);
		emojiObjects.add(R.drawable.rice_ball);
		emojiObjects.add(R.drawable.rice_cracker);
		emojiObjects.add(R.drawable.rice);
		emojiObjects.add(R.drawable.ramen);
		emojiObjects.add(R.drawable.stew);
		emojiObjects.add(R.drawable.oden);
		emojiObjects.add(R.drawable.dango);
		emojiObjects.add(R.drawable.egg);
		emojiObjects.add(R.drawable.bread);
		emojiObjects.add(R.drawable.doughnut);
		emojiObjects.add(R.drawable.custard);
		emojiObjects.add(R.drawable.icecream);
		emojiObjects.add(R.drawable.ice_cream);
		emojiObjects.add(R.drawable.shaved_ice);
		emojiObjects.add(R.drawable.birthday);
		emojiObjects.add(R.drawable.cake);
		emojiObjects.add(R.drawable.cookie);
		emojiObjects.add(R.drawable.chocolate_bar);
		emojiObjects.add(R.drawable.candy);
		emojiObjects.add(R.drawable.lollipop);
		emojiObjects.add(R.drawable.honey_pot);
		// The fruit and vegetable entries run from apple at index 242 to the end of the block.
		emojiObjects.add(R.drawable.apple);
		emojiObjects.add(R.drawable.green_apple);
		emojiObjects.add(R.drawable.tangerine);
		emojiObjects.add(R.drawable.lemon);
		emojiObjects.add(R.drawable.cherries);
		emojiObjects.add(R.drawable.grapes);
		emojiObjects.add(R.drawable.watermelon);
		emojiObjects.add(R.drawable.strawberry);
		emojiObjects.add(R.drawable.peach);
		emojiObjects.add(R.drawable.melon);
		emojiObjects.add(R.drawable.banana);
		emojiObjects.add(R.drawable.pear);
		emojiObjects.add(R.drawable.pineapple);
		emojiObjects.add(R.drawable.sweet_potato);
		emojiObjects.add(R.drawable.eggplant);
		emojiObjects.add(R.drawable.tomato);
		// This is the final add, so corn sits at index 258 and the list holds 259 entries once the
		// block finishes. The JVM's class-initialization lock makes other threads wait until the
		// block completes before they can use the class.
		emojiObjects.add(R.drawable.corn);
		
	}//Static Constructor ends here.	
}
