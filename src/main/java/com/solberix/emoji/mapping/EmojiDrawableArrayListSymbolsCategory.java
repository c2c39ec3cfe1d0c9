/*
 * Holds the drawable resource IDs for the symbols category as an ordered list, filled once by a
 * static initializer the first time the class is used. The list has no keys of its own.
 * EmojiHashmapUnicodeToDrawable walks it index by index and pairs entry i with entry i of
 * EmojiUnicodeArrayListSymbolsCategory.unicodeSymbols. That makes each ID's position the only
 * thing tying it to its text code, so any insertion, removal or reordering here must be made at
 * the same index in that list.
 */
package com.solberix.emoji.mapping;

import com.solberix.customemoji.R;

import java.util.ArrayList;

/**
 * Used only through its static field, which has 194 entries once the initializer has run.
 */
public class EmojiDrawableArrayListSymbolsCategory {
    /**
     * The list is public and mutable, and EmojiHashmapUnicodeToDrawable reads its size() as the
     * loop bound. Any change made before that class initialises alters which keys reach the map.
     * The map stores the Integer values themselves, so later edits to this list do not change a
     * map that has already been built.
     */
    public static ArrayList<Integer> emojiSymbols = new ArrayList<Integer>();

    static{
        // Java runs this block once, during class initialisation, before any code can read
        // emojiSymbols. The ID added here sits at index 0 and pairs with the first key of
        // unicodeSymbols.
        emojiSymbols.add(R.drawable.one);
        emojiSymbols.add(R.drawable.two);
        emojiSymbols.add(R.drawable.three);
        emojiSymbols.add(R.drawable.four);
        emojiSymbols.add(R.drawable.five);
        emojiSymbols.add(R.drawable.six);
        emojiSymbols.add(R.drawable.seven);
        emojiSymbols.add(R.drawable.eight);
        emojiSymbols.add(R.drawable.nine);
        // Index 9, between nine at index 8 and numbers_1234 at index 10.
        emojiSymbols.add(R.drawable.keycap_ten);
        emojiSymbols.add(R.drawable.numbers_1234);
        // zero lands at index 11, after nine, keycap_ten and numbers_1234 rather than before one,
        // so its matching key must also sit at index 11. Sorting either list alone would pair
        // every digit with the wrong image.
        emojiSymbols.add(R.drawable.zero);
        emojiSymbols.add(R.drawable.hash);
        emojiSymbols.add(R.drawable.symbols);
        // The arrow run starts at index 14 and is not contiguous: capital_abcd, abcd and abc fall
        // inside it at indexes 18 to 20. Grouping is never checked, only position.
        emojiSymbols.add(R.drawable.arrow_backward);
        emojiSymbols.add(R.drawable.arrow_down);
        emojiSymbols.add(R.drawable.arrow_forward);
        emojiSymbols.add(R.drawable.arrow_left);
        emojiSymbols.add(R.drawable.capital_abcd);
        emojiSymbols.add(R.drawable.abcd);
        emojiSymbols.add(R.drawable.abc);
        emojiSymbols.add(R.drawable.arrow_lower_left);
        emojiSymbols.add(R.drawable.arrow_lower_right);
        emojiSymbols.add(R.drawable.arrow_right);
        emojiSymbols.add(R.drawable.arrow_up);
        emojiSymbols.add(R.drawable.arrow_upper_left);
        emojiSymbols.add(R.drawable.arrow_upper_right);
        emojiSymbols.add(R.drawable.arrow_double_down);
        emojiSymbols.add(R.drawable.arrow_double_up);
        emojiSymbols.add(R.drawable.arrow_down_small);
        emojiSymbols.add(R.drawable.arrow_heading_down);
        emojiSymbols.add(R.drawable.arrow_heading_up);
        emojiSymbols.add(R.drawable.leftwards_arrow_with_hook);
        emojiSymbols.add(R.drawable.arrow_right_hook);
        emojiSymbols.add(R.drawable.left_right_arrow);
        emojiSymbols.add(R.drawable.arrow_up_down);
        emojiSymbols.add(R.drawable.arrow_up_small);
        emojiSymbols.add(R.drawable.arrows_clockwise);
        emojiSymbols.add(R.drawable.arrows_counterclockwise);
        emojiSymbols.add(R.drawable.rewind);
        emojiSymbols.add(R.drawable.fast_forward);
        // information_source and ok sit at indexes 41 and 42, in the middle of arrow and media
        // entries; the same two slots in the unicode list decide their keys.
        emojiSymbols.add(R.drawable.information_source);
        emojiSymbols.add(R.drawable.ok);
        emojiSymbols.add(R.drawable.twisted_rightwards_arrows);
        emojiSymbols.add(R.drawable.repeat);
        emojiSymbols.add(R.drawable.repeat_one);
        emojiSymbols.add(R.drawable.objects_new);
        emojiSymbols.add(R.drawable.top);
        emojiSymbols.add(R.drawable.up);
        emojiSymbols.add(R.drawable.cool);
        emojiSymbols.add(R.drawable.free);
        emojiSymbols.add(R.drawable.ng);
        emojiSymbols.add(R.drawable.cinema);
        emojiSymbols.add(R.drawable.koko);
        emojiSymbols.add(R.drawable.signal_strength);
        // The u-prefixed names run from index 55 to 65 and are used exactly as they stand as
        // resource names.
        emojiSymbols.add(R.drawable.u5272);
        emojiSymbols.add(R.drawable.u5408);
        emojiSymbols.add(R.drawable.u55b6);
        emojiSymbols.add(R.drawable.u6307);
        emojiSymbols.add(R.drawable.u6708);
        emojiSymbols.add(R.drawable.u6709);
        emojiSymbols.add(R.drawable.u6e80);
        emojiSymbols.add(R.drawable.u7121);
        emojiSymbols.add(R.drawable.u7533);
        emojiSymbols.add(R.drawable.u7a7a);
        emojiSymbols.add(R.drawable.u7981);
        emojiSymbols.add(R.drawable.sa);
        emojiSymbols.add(R.drawable.restroom);
        emojiSymbols.add(R.drawable.mens);
        emojiSymbols.add(R.drawable.womens);
        emojiSymbols.add(R.drawable.baby_symbol);
        emojiSymbols.add(R.drawable.no_smoking);
        emojiSymbols.add(R.drawable.parking);
        emojiSymbols.add(R.drawable.wheelchair);
        emojiSymbols.add(R.drawable.metro);
        emojiSymbols.add(R.drawable.baggage_claim);
        emojiSymbols.add(R.drawable.accept);
        emojiSymbols.add(R.drawable.wc);
        emojiSymbols.add(R.drawable.potable_water);
        emojiSymbols.add(R.drawable.put_litter_in_its_place);
        emojiSymbols.add(R.drawable.secret);
        emojiSymbols.add(R.drawable.congratulations);
        emojiSymbols.add(R.drawable.m);
        emojiSymbols.add(R.drawable.passport_control);
        emojiSymbols.add(R.drawable.left_luggage);
        emojiSymbols.add(R.drawable.customs);
        emojiSymbols.add(R.drawable.ideograph_advantage);
        emojiSymbols.add(R.drawable.cl);
        emojiSymbols.add(R.drawable.sos);
        emojiSymbols.add(R.drawable.id);
        emojiSymbols.add(R.drawable.no_entry_sign);
        emojiSymbols.add(R.drawable.underage);
        emojiSymbols.add(R.drawable.no_mobile_phones);
        emojiSymbols.add(R.drawable.do_not_litter);
        emojiSymbols.add(R.drawable.non_potable_water);
        emojiSymbols.add(R.drawable.no_bicycles);
        emojiSymbols.add(R.drawable.no_pedestrians);
        emojiSymbols.add(R.drawable.children_crossing);
        emojiSymbols.add(R.drawable.no_entry);
        emojiSymbols.add(R.drawable.eight_spoked_asterisk);
        emojiSymbols.add(R.drawable.eight_pointed_black_star);
        emojiSymbols.add(R.drawable.heart_decoration);
        emojiSymbols.add(R.drawable.vs);
        emojiSymbols.add(R.drawable.vibration_mode);
        emojiSymbols.add(R.drawable.mobile_phone_off);
        emojiSymbols.add(R.drawable.chart);
        emojiSymbols.add(R.drawable.currency_exchange);
        // Thirteen zodiac entries follow, from aries at index 107 to ophiuchus at index 119.
        emojiSymbols.add(R.drawable.aries);
        emojiSymbols.add(R.drawable.taurus);
        emojiSymbols.add(R.drawable.gemini);
        emojiSymbols.add(R.drawable.cancer);
        emojiSymbols.add(R.drawable.leo);
        emojiSymbols.add(R.drawable.virgo);
        emojiSymbols.add(R.drawable.libra);
        emojiSymbols.add(R.drawable.scorpius);
        emojiSymbols.add(R.drawable.sagittarius);
        emojiSymbols.add(R.drawable.capricorn);
        emojiSymbols.add(R.drawable.aquarius);
        emojiSymbols.add(R.drawable.pisces);
        emojiSymbols.add(R.drawable.ophiuchus);
        emojiSymbols.add(R.drawable.six_pointed_star);
        emojiSymbols.add(R.drawable.negative_squared_cross_mark);
        emojiSymbols.add(R.drawable.a);
        emojiSymbols.add(R.drawable.b);
        emojiSymbols.add(R.drawable.ab);
        emojiSymbols.add(R.drawable.o2);
        emojiSymbols.add(R.drawable.diamond_shape_with_a_dot_inside);
        emojiSymbols.add(R.drawable.recycle);
        emojiSymbols.add(R.drawable.end);
        emojiSymbols.add(R.drawable.on);
        emojiSymbols.add(R.drawable.soon);
        // The 24 clock faces fill indexes 131 to 154 in string-like order (clock1, clock130,
        // clock10, clock1030, …), not in time order. Reordering them chronologically without doing
        // the same in unicodeSymbols would make each clock key show a different face.
        emojiSymbols.add(R.drawable.clock1);
        emojiSymbols.add(R.drawable.clock130);
        emojiSymbols.add(R.drawable.clock10);
        emojiSymbols.add(R.drawable.clock1030);
        emojiSymbols.add(R.drawable.clock11);
        emojiSymbols.add(R.drawable.clock1130);
        emojiSymbols.add(R.drawable.clock12);
        emojiSymbols.add(R.drawable.clock1230);
        emojiSymbols.add(R.drawable.clock2);
        emojiSymbols.add(R.drawable.clock230);
        emojiSymbols.add(R.drawable.clock3);
        emojiSymbols.add(R.drawable.clock330);
        emojiSymbols.add(R.drawable.clock4);
        emojiSymbols.add(R.drawable.clock430);
        emojiSymbols.add(R.drawable.clock5);
        emojiSymbols.add(R.drawable.clock530);
        emojiSymbols.add(R.drawable.clock6);
        emojiSymbols.add(R.drawable.clock630);
        emojiSymbols.add(R.drawable.clock7);
        emojiSymbols.add(R.drawable.clock730);
        emojiSymbols.add(R.drawable.clock8);
        emojiSymbols.add(R.drawable.clock830);
        emojiSymbols.add(R.drawable.clock9);
        emojiSymbols.add(R.drawable.clock930);
        // From here to the end the entries are signs, marks and shapes. Their indexes continue
        // from 155, so unicodeSymbols must keep the same order from that point too.
        emojiSymbols.add(R.drawable.heavy_dollar_sign);
        emojiSymbols.add(R.drawable.copyright);
        emojiSymbols.add(R.drawable.registered);
        emojiSymbols.add(R.drawable.tm);
        emojiSymbols.add(R.drawable.x);
        emojiSymbols.add(R.drawable.heavy_exclamation_mark);
        emojiSymbols.add(R.drawable.bangbang);
        emojiSymbols.add(R.drawable.interrobang);
        emojiSymbols.add(R.drawable.o);
        emojiSymbols.add(R.drawable.heavy_multiplication_x);
        emojiSymbols.add(R.drawable.heavy_plus_sign);
        emojiSymbols.add(R.drawable.heavy_minus_sign);
        emojiSymbols.add(R.drawable.heavy_division_sign);
        emojiSymbols.add(R.drawable.white_flower);
        emojiSymbols.add(R.drawable.numbers_100);
        emojiSymbols.add(R.drawable.heavy_check_mark);
        emojiSymbols.add(R.drawable.ballot_box_with_check);
        emojiSymbols.add(R.drawable.radio_button);
        emojiSymbols.add(R.drawable.link);
        emojiSymbols.add(R.drawable.curly_loop);
        emojiSymbols.add(R.drawable.wavy_dash);
        emojiSymbols.add(R.drawable.part_alternation_mark);
        emojiSymbols.add(R.drawable.trident);
        emojiSymbols.add(R.drawable.black_square);
        emojiSymbols.add(R.drawable.white_square);
        emojiSymbols.add(R.drawable.white_check_mark);
        emojiSymbols.add(R.drawable.black_square_button);
        emojiSymbols.add(R.drawable.white_square_button);
        emojiSymbols.add(R.drawable.black_circle);
        emojiSymbols.add(R.drawable.white_circle);
        emojiSymbols.add(R.drawable.red_circle);
        emojiSymbols.add(R.drawable.large_blue_circle);
        emojiSymbols.add(R.drawable.large_blue_diamond);
        emojiSymbols.add(R.drawable.large_orange_diamond);
        emojiSymbols.add(R.drawable.small_blue_diamond);
        emojiSymbols.add(R.drawable.small_orange_diamond);
        emojiSymbols.add(R.drawable.small_red_triangle);
        emojiSymbols.add(R.drawable.small_red_triangle_down);
        // This is the last entry, index 193, which makes size() equal 194. If unicodeSymbols held
        // fewer entries, get(193) would throw IndexOutOfBoundsException while
        // EmojiHashmapUnicodeToDrawable initialises, and that would surface as
        // ExceptionInInitializerError.
        emojiSymbols.add(R.drawable.shipit);
    }
}
