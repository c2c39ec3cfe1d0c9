/*
 * Holds an ordered list of drawable resource IDs, filled once by the static initializer when the
 * class is initialized; each entry's index is its position among the add calls. Despite the field
 * name, the entries span buildings, scenery, vessels, vehicles, signs and more. There are 107
 * entries, indexes 0 to 106.
 */
package com.solberix.emoji.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

public class EmojiDrawableArrayListCarCategory {
	public static ArrayList<Integer> emojicars = new ArrayList<Integer>();

	static
	{
		
		// Indexes 0 to 9, house through hotel.
		emojicars.add(R.drawable.house);
		emojicars.add(R.drawable.house_with_garden);
		emojicars.add(R.drawable.school);
		emojicars.add(R.drawable.office);
		emojicars.add(R.drawable.post_office);
		emojicars.add(R.drawable.hospital);
		emojicars.add(R.drawable.bank); 
		emojicars.add(R.drawable.convenience_store);
		emojicars.add(R.drawable.love_hotel);
		emojicars.add(R.drawable.hotel); 

		// Indexes 10 to 20, so wedding is entry 10 and tokyo_tower entry 20.
		emojicars.add(R.drawable.wedding);
		emojicars.add(R.drawable.church); 
		emojicars.add(R.drawable.department_store);
		emojicars.add(R.drawable.european_post_office);
		emojicars.add(R.drawable.city_sunrise);
		emojicars.add(R.drawable.city_sunset);
		emojicars.add(R.drawable.japanese_castle); 
		emojicars.add(R.drawable.european_castle);
		emojicars.add(R.drawable.tent);
		emojicars.add(R.drawable.factory);
		emojicars.add(R.drawable.tokyo_tower);
		
		// Indexes 21 to 27, japan through bridge_at_night.
		emojicars.add(R.drawable.japan);
		emojicars.add(R.drawable.mount_fuji); 
		emojicars.add(R.drawable.sunrise_over_mountains);
		emojicars.add(R.drawable.sunrise);
		emojicars.add(R.drawable.stars);
		emojicars.add(R.drawable.statue_of_liberty);
		emojicars.add(R.drawable.bridge_at_night);
		
		// Indexes 28 to 32, carousel_horse through roller_coaster.
		emojicars.add(R.drawable.carousel_horse);
		emojicars.add(R.drawable.rainbow);
		emojicars.add(R.drawable.ferris_wheel); 
		emojicars.add(R.drawable.fountain);
		emojicars.add(R.drawable.roller_coaster);
		
		// Indexes 33 to 38, ship through anchor.
		emojicars.add(R.drawable.ship);
		emojicars.add(R.drawable.speedboat);
		emojicars.add(R.drawable.boat); 
		emojicars.add(R.drawable.sailboat);
		emojicars.add(R.drawable.rowboat);
		emojicars.add(R.drawable.anchor);
		
		// Indexes 39 to 48, rocket through mountain_cableway.
		emojicars.add(R.drawable.rocket);
		emojicars.add(R.drawable.airplane);
		emojicars.add(R.drawable.helicopter);
		emojicars.add(R.drawable.steam_locomotive);
		emojicars.add(R.drawable.tram);
		emojicars.add(R.drawable.mountain_railway);
		emojicars.add(R.drawable.bike); 
		emojicars.add(R.drawable.aerial_tramway);
		emojicars.add(R.drawable.suspension_railway);
		emojicars.add(R.drawable.mountain_cableway);
		
		// The longest run, indexes 49 to 68, tractor through train2.
		emojicars.add(R.drawable.tractor);
		emojicars.add(R.drawable.blue_car);
		emojicars.add(R.drawable.oncoming_automobile); 
		emojicars.add(R.drawable.car);
		emojicars.add(R.drawable.red_car);
		emojicars.add(R.drawable.taxi); 
		emojicars.add(R.drawable.oncoming_taxi); 
		emojicars.add(R.drawable.articulated_lorry);
		emojicars.add(R.drawable.bus);
		emojicars.add(R.drawable.oncoming_bus);
		emojicars.add(R.drawable.rotating_light); 
		emojicars.add(R.drawable.police_car);
		emojicars.add(R.drawable.oncoming_police_car);
		emojicars.add(R.drawable.fire_engine); 
		emojicars.add(R.drawable.ambulance);
		emojicars.add(R.drawable.minibus);
		emojicars.add(R.drawable.truck);
		emojicars.add(R.drawable.train);
		emojicars.add(R.drawable.station);
		emojicars.add(R.drawable.train2);
		
		// Indexes 69 to 78, bullettrain_front through traffic_light.
		emojicars.add(R.drawable.bullettrain_front);
		emojicars.add(R.drawable.bullettrain_side); 
		emojicars.add(R.drawable.light_rail);
		emojicars.add(R.drawable.monorail);
		emojicars.add(R.drawable.railway_car);
		emojicars.add(R.drawable.trolleybus);
		emojicars.add(R.drawable.ticket); 
		emojicars.add(R.drawable.fuelpump);
		emojicars.add(R.drawable.vertical_traffic_light);
		emojicars.add(R.drawable.traffic_light);
		
		// Indexes 79 to 86, warning through hotsprings.
		emojicars.add(R.drawable.warning);
		emojicars.add(R.drawable.construction);
		emojicars.add(R.drawable.beginner); 
		emojicars.add(R.drawable.atm);
		emojicars.add(R.drawable.slot_machine);
		emojicars.add(R.drawable.busstop);
		emojicars.add(R.drawable.barber);
		emojicars.add(R.drawable.hotsprings);
	
		// Indexes 87 to 89.
		emojicars.add(R.drawable.checkered_flag);
		emojicars.add(R.drawable.crossed_flags);
		emojicars.add(R.drawable.izakaya_lantern);
		
		// Indexes 90 to 94, moyai through triangular_flag_on_post.
		emojicars.add(R.drawable.moyai);
		emojicars.add(R.drawable.circus_tent);
		emojicars.add(R.drawable.performing_arts);
		emojicars.add(R.drawable.round_pushpin); 
		emojicars.add(R.drawable.triangular_flag_on_post);
		
		// Indexes 95 to 104 in this run.
		emojicars.add(R.drawable.jp);
		emojicars.add(R.drawable.kr); 
		emojicars.add(R.drawable.cn); 
		emojicars.add(R.drawable.us);
		emojicars.add(R.drawable.fr);
		emojicars.add(R.drawable.es);
		emojicars.add(R.drawable.it);
		emojicars.add(R.drawable.ru);
		emojicars.add(R.drawable.gb); 
		emojicars.add(R.drawable.uk);
		
		// The last two entries, indexes 105 and 106; anything added after them takes index 107
		// onward.
		emojicars.add(R.drawable.de);
		emojicars.add(R.drawable.in);
	}
}
