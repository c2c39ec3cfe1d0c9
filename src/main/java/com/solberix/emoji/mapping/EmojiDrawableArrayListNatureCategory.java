/*
 * Holds an ordered list of drawable resource IDs, filled once by the static initializer when the
 * class is initialized; each entry's index is its position among the add calls. Besides animals
 * and plants, it includes weather, moon phases, planets and a few other images. There are 115
 * entries, indexes 0 to 114, with no repeated ID among the names shown.
 */
package com.solberix.emoji.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class EmojiDrawableArrayListNatureCategory {
	public static ArrayList<Integer> emojiNature = new ArrayList<Integer>();

	static
	{
		
		// Indexes 0 to 8, sunny through ocean.
		emojiNature.add(R.drawable.sunny);
		emojiNature.add(R.drawable.umbrella);
		emojiNature.add(R.drawable.cloud);
		emojiNature.add(R.drawable.snowflake);
		emojiNature.add(R.drawable.snowman);
		emojiNature.add(R.drawable.zap);
		emojiNature.add(R.drawable.cyclone);
		emojiNature.add(R.drawable.foggy);
		emojiNature.add(R.drawable.ocean); 
		// Indexes 9 to 36, cat through chicken; cat is entry 9 because nine entries precede it.
		emojiNature.add(R.drawable.cat);
		emojiNature.add(R.drawable.dog);
		emojiNature.add(R.drawable.mouse);
		emojiNature.add(R.drawable.hamster);
		emojiNature.add(R.drawable.rabbit);
		emojiNature.add(R.drawable.wolf);
		emojiNature.add(R.drawable.frog); 
		emojiNature.add(R.drawable.tiger);
		emojiNature.add(R.drawable.koala); 
		emojiNature.add(R.drawable.bear);
		emojiNature.add(R.drawable.pig);
		emojiNature.add(R.drawable.pig_nose);
		emojiNature.add(R.drawable.cow);
		emojiNature.add(R.drawable.boar); 
		emojiNature.add(R.drawable.monkey_face);
		emojiNature.add(R.drawable.monkey);
		emojiNature.add(R.drawable.horse); 
		emojiNature.add(R.drawable.racehorse);
		emojiNature.add(R.drawable.camel);
		emojiNature.add(R.drawable.sheep);
		emojiNature.add(R.drawable.elephant);
		emojiNature.add(R.drawable.panda_face);
		emojiNature.add(R.drawable.snake);
		emojiNature.add(R.drawable.bird); 
		emojiNature.add(R.drawable.baby_chick);
		emojiNature.add(R.drawable.hatched_chick);
		emojiNature.add(R.drawable.hatching_chick);
		emojiNature.add(R.drawable.chicken);
		
		// Indexes 37 to 59, penguin through dog2.
		emojiNature.add(R.drawable.penguin);
		emojiNature.add(R.drawable.turtle);
		emojiNature.add(R.drawable.bug);
		emojiNature.add(R.drawable.honeybee);
		emojiNature.add(R.drawable.ant);
		emojiNature.add(R.drawable.beetle); 
		emojiNature.add(R.drawable.snail);
		emojiNature.add(R.drawable.octopus);
		emojiNature.add(R.drawable.tropical_fish); 
		emojiNature.add(R.drawable.fish);
		emojiNature.add(R.drawable.whale);
		emojiNature.add(R.drawable.whale2);
		emojiNature.add(R.drawable.dolphin);
		emojiNature.add(R.drawable.cow2);
		emojiNature.add(R.drawable.ram);
		emojiNature.add(R.drawable.rat); 
		emojiNature.add(R.drawable.water_buffalo);
		emojiNature.add(R.drawable.tiger2); 
		emojiNature.add(R.drawable.rabbit2); 
		emojiNature.add(R.drawable.dragon);
		emojiNature.add(R.drawable.goat);
		emojiNature.add(R.drawable.rooster);
		emojiNature.add(R.drawable.dog2);
		
		// Indexes 60 to 70, pig2 through paw_prints.
		emojiNature.add(R.drawable.pig2);
		emojiNature.add(R.drawable.mouse2);
		emojiNature.add(R.drawable.ox);
		emojiNature.add(R.drawable.dragon_face);
		emojiNature.add(R.drawable.blowfish);
		emojiNature.add(R.drawable.crocodile);
		emojiNature.add(R.drawable.dromedary_camel); 
		emojiNature.add(R.drawable.leopard);
		emojiNature.add(R.drawable.cat2);
		emojiNature.add(R.drawable.poodle);
		emojiNature.add(R.drawable.paw_prints);
		
	
		// Indexes 71 to 81, bouquet through herb.
		emojiNature.add(R.drawable.bouquet);
		emojiNature.add(R.drawable.cherry_blossom);
		emojiNature.add(R.drawable.tulip);
		emojiNature.add(R.drawable.four_leaf_clover);
		emojiNature.add(R.drawable.rose);
		emojiNature.add(R.drawable.sunflower);
		emojiNature.add(R.drawable.hibiscus);
		emojiNature.add(R.drawable.maple_leaf);
		emojiNature.add(R.drawable.leaves);
		emojiNature.add(R.drawable.fallen_leaf);
		emojiNature.add(R.drawable.herb);
		
		
		// Indexes 82 to 90, mushroom through ear_of_rice.
		emojiNature.add(R.drawable.mushroom);
		emojiNature.add(R.drawable.cactus);
		emojiNature.add(R.drawable.palm_tree);
		emojiNature.add(R.drawable.evergreen_tree);
		emojiNature.add(R.drawable.deciduous_tree);
		emojiNature.add(R.drawable.chestnut);
		emojiNature.add(R.drawable.seedling); 
		emojiNature.add(R.drawable.blossom);
		emojiNature.add(R.drawable.ear_of_rice);
		
		
		// Indexes 91 to 95, shell through new_moon_with_face.
		emojiNature.add(R.drawable.shell);
		emojiNature.add(R.drawable.globe_with_meridians); 
		emojiNature.add(R.drawable.sun_with_face);
		emojiNature.add(R.drawable.full_moon_with_face);
		emojiNature.add(R.drawable.new_moon_with_face);
		// Indexes 96 to 103 run through the moon phases in order, new_moon through
		// waning_crescent_moon.
		emojiNature.add(R.drawable.new_moon);
		emojiNature.add(R.drawable.waxing_crescent_moon); 
		emojiNature.add(R.drawable.first_quarter_moon);
		emojiNature.add(R.drawable.waxing_gibbous_moon); 
		emojiNature.add(R.drawable.full_moon);
		emojiNature.add(R.drawable.waning_gibbous_moon);
		emojiNature.add(R.drawable.last_quarter_moon);
		emojiNature.add(R.drawable.waning_crescent_moon); 
		// Indexes 104 to 106, the two quarter moons with faces and moon.
		emojiNature.add(R.drawable.last_quarter_moon_with_face);
		emojiNature.add(R.drawable.first_quarter_moon_with_face);
		emojiNature.add(R.drawable.moon);
		// Indexes 107 to 114, earth_africa through squirrel, so squirrel is the last entry;
		// anything added after it takes index 115 onward.
		emojiNature.add(R.drawable.earth_africa);
		emojiNature.add(R.drawable.earth_americas);
		emojiNature.add(R.drawable.earth_asia);
		emojiNature.add(R.drawable.volcano);
		emojiNature.add(R.drawable.milky_way);
		emojiNature.add(R.drawable.partly_sunny);
		emojiNature.add(R.drawable.octocat);
		emojiNature.add(R.drawable.squirrel);
	}
}
