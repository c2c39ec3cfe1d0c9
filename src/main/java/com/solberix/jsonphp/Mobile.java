package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mobile {

    @SerializedName("0")
    @Expose
    private String value0;
    /**
     * Each key may appear on only one field of this class. Gson rejects a class that declares two
     * fields with the same serialized name by throwing IllegalArgumentException when it first
     * builds the adapter for it. A copied field block needs its annotation value changed as well
     * as its field name. If the same key occurs twice inside one input object, the field is set
     * each time, so the last occurrence wins.
     */
    @SerializedName("1")
    @Expose
    private String value1;
    /**
     * Every value is typed String, whatever the JSON holds. A JSON string is stored as given,
     * including "" which stays distinct from a missing key. A JSON number is kept as its literal
     * text, so 1.50 arrives as "1.50" rather than "1.5", and a boolean becomes "true" or "false".
     * An object or array under any of these keys makes the whole parse fail with a
     * JsonSyntaxException.
     */
    @SerializedName("2")
    @Expose
    private String value2;
    @SerializedName("3")
    @Expose
    private String value3;
    @SerializedName("4")
    @Expose
    private String value4;
    @SerializedName("5")
    @Expose
    private String value5;
    @SerializedName("6")
    @Expose
    private String value6;
    @SerializedName("7")
    @Expose
    private String value7;
    @SerializedName("8")
    @Expose
    private String value8;
    @SerializedName("9")
    @Expose
    private String value9;
    @SerializedName("10")
    @Expose
    private String value10;
    @SerializedName("11")
    @Expose
    private String value11;
    @SerializedName("12")
    @Expose
    private String value12;
    @SerializedName("13")
    @Expose
    private String value13;
    @SerializedName("14")
    @Expose
    private String value14;
    @SerializedName("15")
    @Expose
    private String value15;
    @SerializedName("16")
    @Expose
    private String value16;
    @SerializedName("17")
    @Expose
    private String value17;
    @SerializedName("18")
    @Expose
    private String value18;
    @SerializedName("19")
    @Expose
    private String value19;
    @SerializedName("20")
    @Expose
    private String value20;
    @SerializedName("21")
    @Expose
    private String value21;
    @SerializedName("22")
    @Expose
    private String value22;
    @SerializedName("23")
    @Expose
    private String value23;
    @SerializedName("24")
    @Expose
    private String value24;
    @SerializedName("25")
    @Expose
    private String value25;
    @SerializedName("26")
    @Expose
    private String value26;
    @SerializedName("27")
    @Expose
    private String value27;
    @SerializedName("28")
    @Expose
    private String value28;
    @SerializedName("29")
    @Expose
    private String value29;
    @SerializedName("30")
    @Expose
    private String value30;
    @SerializedName("31")
    @Expose
    private String value31;
    @SerializedName("32")
    @Expose
    private String value32;
    @SerializedName("33")
    @Expose
    private String value33;
    @SerializedName("34")
    @Expose
    private String value34;
    @SerializedName("35")
    @Expose
    private String value35;
    @SerializedName("36")
    @Expose
    private String value36;
    @SerializedName("37")
    @Expose
    private String value37;
    @SerializedName("38")
    @Expose
    private String value38;
    @SerializedName("39")
    @Expose
    private String value39;
    @SerializedName("40")
    @Expose
    private String value40;
    @SerializedName("41")
    @Expose
    private String value41;
    @SerializedName("42")
    @Expose
    private String value42;
    @SerializedName("43")
    @Expose
    private String value43;
    @SerializedName("44")
    @Expose
    private String value44;
    @SerializedName("45")
    @Expose
    private String value45;
    @SerializedName("46")
    @Expose
    private String value46;
    @SerializedName("47")
    @Expose
    private String value47;
    @SerializedName("48")
    @Expose
    private String value48;
    @SerializedName("49")
    @Expose
    private String value49;
    @SerializedName("50")
    @Expose
    private String value50;
    @SerializedName("51")
    @Expose
    private String value51;
    @SerializedName("52")
    @Expose
    private String value52;
    @SerializedName("53")
    @Expose
    private String value53;
    @SerializedName("54")
    @Expose
    private String value54;
    @SerializedName("55")
    @Expose
    private String value55;
    @SerializedName("56")
    @Expose
    private String value56;
    @SerializedName("57")
    @Expose
    private String value57;
    @SerializedName("58")
    @Expose
    private String value58;
    @SerializedName("59")
    @Expose
    private String value59;
    @SerializedName("60")
    @Expose
    private String value60;
    @SerializedName("61")
    @Expose
    private String value61;
    @SerializedName("62")
    @Expose
    private String value62;
    @SerializedName("63")
    @Expose
    private String value63;
    @SerializedName("64")
    @Expose
    private String value64;
    @SerializedName("65")
    @Expose
    private String value65;
    @SerializedName("66")
    @Expose
    private String value66;
    @SerializedName("67")
    @Expose
    private String value67;
    @SerializedName("68")
    @Expose
    private String value68;
    @SerializedName("69")
    @Expose
    private String value69;
    @SerializedName("70")
    @Expose
    private String value70;
    @SerializedName("71")
    @Expose
    private String value71;
    @SerializedName("72")
    @Expose
    private String value72;
    @SerializedName("73")
    @Expose
    private String value73;
    @SerializedName("74")
    @Expose
    private String value74;
    @SerializedName("75")
    @Expose
    private String value75;
    @SerializedName("76")
    @Expose
    private String value76;
    @SerializedName("77")
    @Expose
    private String value77;
    @SerializedName("78")
    @Expose
    private String value78;
    @SerializedName("79")
    @Expose
    private String value79;
    @SerializedName("80")
    @Expose
    private String value80;
    @SerializedName("81")
    @Expose
    private String value81;
    @SerializedName("82")
    @Expose
    private String value82;
    @SerializedName("83")
    @Expose
    private String value83;
    @SerializedName("84")
    @Expose
    private String value84;
    @SerializedName("85")
    @Expose
    private String value85;
    @SerializedName("86")
    @Expose
    private String value86;
    @SerializedName("87")
    @Expose
    private String value87;
    @SerializedName("88")
    @Expose
    private String value88;
    @SerializedName("89")
    @Expose
    private String value89;
    @SerializedName("90")
    @Expose
    private String value90;
    @SerializedName("91")
    @Expose
    private String value91;
    @SerializedName("92")
    @Expose
    private String value92;
    @SerializedName("93")
    @Expose
    private String value93;
    @SerializedName("94")
    @Expose
    private String value94;
    @SerializedName("95")
    @Expose
    private String value95;
    @SerializedName("96")
    @Expose
    private String value96;
    @SerializedName("97")
    @Expose
    private String value97;
    @SerializedName("98")
    @Expose
    private String value98;
    @SerializedName("99")
    @Expose
    private String value99;
    @SerializedName("100")
    @Expose
    private String value100;
    @SerializedName("101")
    @Expose
    private String value101;
    /**
     * "102" is the last key of the unbroken run that starts at "0"; the next field binds "144".
     * Keys "103" through "143" have no field. Gson ignores them while parsing, and they are absent
     * if the object is serialized again.
     */
    @SerializedName("102")
    @Expose
    private String value102;
    /**
     * The number in each field name matches its key, so value144 holds key "144". The accessors
     * follow the key as well (get144), not the field's position among the declarations.
     */
    @SerializedName("144")
    @Expose
    private String value144;
    @SerializedName("145")
    @Expose
    private String value145;
    @SerializedName("146")
    @Expose
    private String value146;
    @SerializedName("147")
    @Expose
    private String value147;
    @SerializedName("148")
    @Expose
    private String value148;
    @SerializedName("149")
    @Expose
    private String value149;
    @SerializedName("150")
    @Expose
    private String value150;
    @SerializedName("151")
    @Expose
    private String value151;
    @SerializedName("152")
    @Expose
    private String value152;
    @SerializedName("153")
    @Expose
    private String value153;
    @SerializedName("154")
    @Expose
    private String value154;
    @SerializedName("155")
    @Expose
    private String value155;
    @SerializedName("156")
    @Expose
    private String value156;
    /**
     * "hash" is the only non-numeric key in the class. Gson matches by key name, so this field's
     * place between "156" and "157" has no effect on what is parsed. Moving it does not change
     * which value lands where.
     */
    @SerializedName("hash")
    @Expose
    private String hash;
    /**
     * The numbering resumes after "hash" and runs without gaps from "157" to "171". As before the
     * gap, the field suffix, the key and the accessor number are all the same.
     */
    @SerializedName("157")
    @Expose
    private String value157;
    @SerializedName("158")
    @Expose
    private String value158;
    @SerializedName("159")
    @Expose
    private String value159;
    @SerializedName("160")
    @Expose
    private String value160;
    @SerializedName("161")
    @Expose
    private String value161;
    @SerializedName("162")
    @Expose
    private String value162;
    @SerializedName("163")
    @Expose
    private String value163;
    @SerializedName("164")
    @Expose
    private String value164;
    @SerializedName("165")
    @Expose
    private String value165;
    @SerializedName("166")
    @Expose
    private String value166;
    @SerializedName("167")
    @Expose
    private String value167;
    @SerializedName("168")
    @Expose
    private String value168;
    @SerializedName("169")
    @Expose
    private String value169;
    @SerializedName("170")
    @Expose
    private String value170;
    /**
     * "171" is the highest key bound here. A larger numeric key, or any other name in the input,
     * is ignored on parse. Gson does not reject unknown keys by default, so extra server data
     * passes without error and without being kept.
     */
    @SerializedName("171")
    @Expose
    private String value171;

    /**
     * @return The value0
     */
    public String get0() {
        // No accessor converts or checks anything. A key that was missing from the input, or that
        // held JSON null, reads back as null. Callers must therefore handle null from every
        // getter, and they must also tell null apart from an empty string.
        return value0;
    }

    /**
     * @param value0 The 0
     */
    public void set0(String value0) {
        // Setters store the argument as is, null included. A default Gson omits null fields when
        // writing, so setting null removes the key from the serialized output instead of writing
        // "0": null. Output keeps a null only when the Gson instance was built with
        // serializeNulls().
        this.value0 = value0;
    }

    /**
     * @return The value1
     */
    public String get1() {
        return value1;
    }

    /**
     * @param value1 The 1
     */
    public void set1(String value1) {
        this.value1 = value1;
    }

    /**
     * @return The value2
     */
    public String get2() {
        return value2;
    }

    /**
     * @param value2 The 2
     */
    public void set2(String value2) {
        this.value2 = value2;
    }

    /**
     * @return The value3
     */
    public String get3() {
        return value3;
    }

    /**
     * @param value3 The 3
     */
    public void set3(String value3) {
        this.value3 = value3;
    }

    /**
     * @return The value4
     */
    public String get4() {
        return value4;
    }

    /**
     * @param value4 The 4
     */
    public void set4(String value4) {
        this.value4 = value4;
    }

    /**
     * @return The value5
     */
    public String get5() {
        return value5;
    }

    /**
     * @param value5 The 5
     */
    public void set5(String value5) {
        this.value5 = value5;
    }

    /**
     * @return The value6
     */
    public String get6() {
        return value6;
    }

    /**
     * @param value6 The 6
     */
    public void set6(String value6) {
        this.value6 = value6;
    }

    /**
     * @return The value7
     */
    public String get7() {
        return value7;
    }

    /**
     * @param value7 The 7
     */
    public void set7(String value7) {
        this.value7 = value7;
    }

    /**
     * @return The value8
     */
    public String get8() {
        return value8;
    }

    /**
     * @param value8 The 8
     */
    public void set8(String value8) {
        this.value8 = value8;
    }

    /**
     * @return The value9
     */
    public String get9() {
        return value9;
    }

    /**
     * @param value9 The 9
     */
    public void set9(String value9) {
        this.value9 = value9;
    }

    /**
     * @return The value10
     */
    public String get10() {
        return value10;
    }

    /**
     * @param value10 The 10
     */
    public void set10(String value10) {
        this.value10 = value10;
    }

    /**
     * @return The value11
     */
    public String get11() {
        return value11;
    }

    /**
     * @param value11 The 11
     */
    public void set11(String value11) {
        this.value11 = value11;
    }

    /**
     * @return The value12
     */
    public String get12() {
        return value12;
    }

    /**
     * @param value12 The 12
     */
    public void set12(String value12) {
        this.value12 = value12;
    }

    /**
     * @return The value13
     */
    public String get13() {
        return value13;
    }

    /**
     * @param value13 The 13
     */
    public void set13(String value13) {
        this.value13 = value13;
    }

    /**
     * @return The value14
     */
    public String get14() {
        return value14;
    }

    /**
     * @param value14 The 14
     */
    public void set14(String value14) {
        this.value14 = value14;
    }

    /**
     * @return The value15
     */
    public String get15() {
        return value15;
    }

    /**
     * @param value15 The 15
     */
    public void set15(String value15) {
        this.value15 = value15;
    }

    /**
     * @return The value16
     */
    public String get16() {
        return value16;
    }

    /**
     * @param value16 The 16
     */
    public void set16(String value16) {
        this.value16 = value16;
    }

    /**
     * @return The value17
     */
    public String get17() {
        return value17;
    }

    /**
     * @param value17 The 17
     */
    public void set17(String value17) {
        this.value17 = value17;
    }

    /**
     * @return The value18
     */
    public String get18() {
        return value18;
    }

    /**
     * @param value18 The 18
     */
    public void set18(String value18) {
        this.value18 = value18;
    }

    /**
     * @return The value19
     */
    public String get19() {
        return value19;
    }

    /**
     * @param value19 The 19
     */
    public void set19(String value19) {
        this.value19 = value19;
    }

    /**
     * @return The value20
     */
    public String get20() {
        return value20;
    }

    /**
     * @param value20 The 20
     */
    public void set20(String value20) {
        this.value20 = value20;
    }

    /**
     * @return The value21
     */
    public String get21() {
        return value21;
    }

    /**
     * @param value21 The 21
     */
    public void set21(String value21) {
        this.value21 = value21;
    }

    /**
     * @return The value22
     */
    public String get22() {
        return value22;
    }

    /**
     * @param value22 The 22
     */
    public void set22(String value22) {
        this.value22 = value22;
    }

    /**
     * @return The value23
     */
    public String get23() {
        return value23;
    }

    /**
     * @param value23 The 23
     */
    public void set23(String value23) {
        this.value23 = value23;
    }

    /**
     * @return The value24
     */
    public String get24() {
        return value24;
    }

    /**
     * @param value24 The 24
     */
    public void set24(String value24) {
        this.value24 = value24;
    }

    /**
     * @return The value25
     */
    public String get25() {
        return value25;
    }

    /**
     * @param value25 The 25
     */
    public void set25(String value25) {
        this.value25 = value25;
    }

    /**
     * @return The value26
     */
    public String get26() {
        return value26;
    }

    /**
     * @param value26 The 26
     */
    public void set26(String value26) {
        this.value26 = value26;
    }

    /**
     * @return The value27
     */
    public String get27() {
        return value27;
    }

    /**
     * @param value27 The 27
     */
    public void set27(String value27) {
        this.value27 = value27;
    }

    /**
     * @return The value28
     */
    public String get28() {
        return value28;
    }

    /**
     * @param value28 The 28
     */
    public void set28(String value28) {
        this.value28 = value28;
    }

    /**
     * @return The value29
     */
    public String get29() {
        return value29;
    }

    /**
     * @param value29 The 29
     */
    public void set29(String value29) {
        this.value29 = value29;
    }

    /**
     * @return The value30
     */
    public String get30() {
        return value30;
    }

    /**
     * @param value30 The 30
     */
    public void set30(String value30) {
        this.value30 = value30;
    }

    /**
     * @return The value31
     */
    public String get31() {
        return value31;
    }

    /**
     * @param value31 The 31
     */
    public void set31(String value31) {
        this.value31 = value31;
    }

    /**
     * @return The value32
     */
    public String get32() {
        return value32;
    }

    /**
     * @param value32 The 32
     */
    public void set32(String value32) {
        this.value32 = value32;
    }

    /**
     * @return The value33
     */
    public String get33() {
        return value33;
    }

    /**
     * @param value33 The 33
     */
    public void set33(String value33) {
        this.value33 = value33;
    }

    /**
     * @return The value34
     */
    public String get34() {
        return value34;
    }

    /**
     * @param value34 The 34
     */
    public void set34(String value34) {
        this.value34 = value34;
    }

    /**
     * @return The value35
     */
    public String get35() {
        return value35;
    }

    /**
     * @param value35 The 35
     */
    public void set35(String value35) {
        this.value35 = value35;
    }

    /**
     * @return The value36
     */
    public String get36() {
        return value36;
    }

    /**
     * @param value36 The 36
     */
    public void set36(String value36) {
        this.value36 = value36;
    }

    /**
     * @return The value37
     */
    public String get37() {
        return value37;
    }

    /**
     * @param value37 The 37
     */
    public void set37(String value37) {
        this.value37 = value37;
    }

    /**
     * @return The value38
     */
    public String get38() {
        return value38;
    }

    /**
     * @param value38 The 38
     */
    public void set38(String value38) {
        this.value38 = value38;
    }

    /**
     * @return The value39
     */
    public String get39() {
        return value39;
    }

    /**
     * @param value39 The 39
     */
    public void set39(String value39) {
        this.value39 = value39;
    }

    /**
     * @return The value40
     */
    public String get40() {
        return value40;
    }

    /**
     * @param value40 The 40
     */
    public void set40(String value40) {
        this.value40 = value40;
    }

    /**
     * @return The value41
     */
    public String get41() {
        return value41;
    }

    /**
     * @param value41 The 41
     */
    public void set41(String value41) {
        this.value41 = value41;
    }

    /**
     * @return The value42
     */
    public String get42() {
        return value42;
    }

    /**
     * @param value42 The 42
     */
    public void set42(String value42) {
        this.value42 = value42;
    }

    /**
     * @return The value43
     */
    public String get43() {
        return value43;
    }

    /**
     * @param value43 The 43
     */
    public void set43(String value43) {
        this.value43 = value43;
    }

    /**
     * @return The value44
     */
    public String get44() {
        return value44;
    }

    /**
     * @param value44 The 44
     */
    public void set44(String value44) {
        this.value44 = value44;
    }

    /**
     * @return The value45
     */
    public String get45() {
        return value45;
    }

    /**
     * @param value45 The 45
     */
    public void set45(String value45) {
        this.value45 = value45;
    }

    /**
     * @return The value46
     */
    public String get46() {
        return value46;
    }

    /**
     * @param value46 The 46
     */
    public void set46(String value46) {
        this.value46 = value46;
    }

    /**
     * @return The value47
     */
    public String get47() {
        return value47;
    }

    /**
     * @param value47 The 47
     */
    public void set47(String value47) {
        this.value47 = value47;
    }

    /**
     * @return The value48
     */
    public String get48() {
        return value48;
    }

    /**
     * @param value48 The 48
     */
    public void set48(String value48) {
        this.value48 = value48;
    }

    /**
     * @return The value49
     */
    public String get49() {
        return value49;
    }

    /**
     * @param value49 The 49
     */
    public void set49(String value49) {
        this.value49 = value49;
    }

    /**
     * @return The value50
     */
    public String get50() {
        return value50;
    }

    /**
     * @param value50 The 50
     */
    public void set50(String value50) {
        this.value50 = value50;
    }

    /**
     * @return The value51
     */
    public String get51() {
        return value51;
    }

    /**
     * @param value51 The 51
     */
    public void set51(String value51) {
        this.value51 = value51;
    }

    /**
     * @return The value52
     */
    public String get52() {
        return value52;
    }

    /**
     * @param value52 The 52
     */
    public void set52(String value52) {
        this.value52 = value52;
    }

    /**
     * @return The value53
     */
    public String get53() {
        return value53;
    }

    /**
     * @param value53 The 53
     */
    public void set53(String value53) {
        this.value53 = value53;
    }

    /**
     * @return The value54
     */
    public String get54() {
        return value54;
    }

    /**
     * @param value54 The 54
     */
    public void set54(String value54) {
        this.value54 = value54;
    }

    /**
     * @return The value55
     */
    public String get55() {
        return value55;
    }

    /**
     * @param value55 The 55
     */
    public void set55(String value55) {
        this.value55 = value55;
    }

    /**
     * @return The value56
     */
    public String get56() {
        return value56;
    }

    /**
     * @param value56 The 56
     */
    public void set56(String value56) {
        this.value56 = value56;
    }

    /**
     * @return The value57
     */
    public String get57() {
        return value57;
    }

    /**
     * @param value57 The 57
     */
    public void set57(String value57) {
        this.value57 = value57;
    }

    /**
     * @return The value58
     */
    public String get58() {
        return value58;
    }

    /**
     * @param value58 The 58
     */
    public void set58(String value58) {
        this.value58 = value58;
    }

    /**
     * @return The value59
     */
    public String get59() {
        return value59;
    }

    /**
     * @param value59 The 59
     */
    public void set59(String value59) {
        this.value59 = value59;
    }

    /**
     * @return The value60
     */
    public String get60() {
        return value60;
    }

    /**
     * @param value60 The 60
     */
    public void set60(String value60) {
        this.value60 = value60;
    }

    /**
     * @return The value61
     */
    public String get61() {
        return value61;
    }

    /**
     * @param value61 The 61
     */
    public void set61(String value61) {
        this.value61 = value61;
    }

    /**
     * @return The value62
     */
    public String get62() {
        return value62;
    }

    /**
     * @param value62 The 62
     */
    public void set62(String value62) {
        this.value62 = value62;
    }

    /**
     * @return The value63
     */
    public String get63() {
        return value63;
    }

    /**
     * @param value63 The 63
     */
    public void set63(String value63) {
        this.value63 = value63;
    }

    /**
     * @return The value64
     */
    public String get64() {
        return value64;
    }

    /**
     * @param value64 The 64
     */
    public void set64(String value64) {
        this.value64 = value64;
    }

    /**
     * @return The value65
     */
    public String get65() {
        return value65;
    }

    /**
     * @param value65 The 65
     */
    public void set65(String value65) {
        this.value65 = value65;
    }

    /**
     * @return The value66
     */
    public String get66() {
        return value66;
    }

    /**
     * @param value66 The 66
     */
    public void set66(String value66) {
        this.value66 = value66;
    }

    /**
     * @return The value67
     */
    public String get67() {
        return value67;
    }

    /**
     * @param value67 The 67
     */
    public void set67(String value67) {
        this.value67 = value67;
    }

    /**
     * @return The value68
     */
    public String get68() {
        return value68;
    }

    /**
     * @param value68 The 68
     */
    public void set68(String value68) {
        this.value68 = value68;
    }

    /**
     * @return The value69
     */
    public String get69() {
        return value69;
    }

    /**
     * @param value69 The 69
     */
    public void set69(String value69) {
        this.value69 = value69;
    }

    /**
     * @return The value70
     */
    public String get70() {
        return value70;
    }

    /**
     * @param value70 The 70
     */
    public void set70(String value70) {
        this.value70 = value70;
    }

    /**
     * @return The value71
     */
    public String get71() {
        return value71;
    }

    /**
     * @param value71 The 71
     */
    public void set71(String value71) {
        this.value71 = value71;
    }

    /**
     * @return The value72
     */
    public String get72() {
        return value72;
    }

    /**
     * @param value72 The 72
     */
    public void set72(String value72) {
        this.value72 = value72;
    }

    /**
     * @return The value73
     */
    public String get73() {
        return value73;
    }

    /**
     * @param value73 The 73
     */
    public void set73(String value73) {
        this.value73 = value73;
    }

    /**
     * @return The value74
     */
    public String get74() {
        return value74;
    }

    /**
     * @param value74 The 74
     */
    public void set74(String value74) {
        this.value74 = value74;
    }

    /**
     * @return The value75
     */
    public String get75() {
        return value75;
    }

    /**
     * @param value75 The 75
     */
    public void set75(String value75) {
        this.value75 = value75;
    }

    /**
     * @return The value76
     */
    public String get76() {
        return value76;
    }

    /**
     * @param value76 The 76
     */
    public void set76(String value76) {
        this.value76 = value76;
    }

    /**
     * @return The value77
     */
    public String get77() {
        return value77;
    }

    /**
     * @param value77 The 77
     */
    public void set77(String value77) {
        this.value77 = value77;
    }

    /**
     * @return The value78
     */
    public String get78() {
        return value78;
    }

    /**
     * @param value78 The 78
     */
    public void set78(String value78) {
        this.value78 = value78;
    }

    /**
     * @return The value79
     */
    public String get79() {
        return value79;
    }

    /**
     * @param value79 The 79
     */
    public void set79(String value79) {
        this.value79 = value79;
    }

    /**
     * @return The value80
     */
    public String get80() {
        return value80;
    }

    /**
     * @param value80 The 80
     */
    public void set80(String value80) {
        this.value80 = value80;
    }

    /**
     * @return The value81
     */
    public String get81() {
        return value81;
    }

    /**
     * @param value81 The 81
     */
    public void set81(String value81) {
        this.value81 = value81;
    }

    /**
     * @return The value82
     */
    public String get82() {
        return value82;
    }

    /**
     * @param value82 The 82
     */
    public void set82(String value82) {
        this.value82 = value82;
    }

    /**
     * @return The value83
     */
    public String get83() {
        return value83;
    }

    /**
     * @param value83 The 83
     */
    public void set83(String value83) {
        this.value83 = value83;
    }

    /**
     * @return The value84
     */
    public String get84() {
        return value84;
    }

    /**
     * @param value84 The 84
     */
    public void set84(String value84) {
        this.value84 = value84;
    }

    /**
     * @return The value85
     */
    public String get85() {
        return value85;
    }

    /**
     * @param value85 The 85
     */
    public void set85(String value85) {
        this.value85 = value85;
    }

    /**
     * @return The value86
     */
    public String get86() {
        return value86;
    }

    /**
     * @param value86 The 86
     */
    public void set86(String value86) {
        this.value86 = value86;
    }

    /**
     * @return The value87
     */
    public String get87() {
        return value87;
    }

    /**
     * @param value87 The 87
     */
    public void set87(String value87) {
        this.value87 = value87;
    }

    /**
     * @return The value88
     */
    public String get88() {
        return value88;
    }

    /**
     * @param value88 The 88
     */
    public void set88(String value88) {
        this.value88 = value88;
    }

    /**
     * @return The value89
     */
    public String get89() {
        return value89;
    }

    /**
     * @param value89 The 89
     */
    public void set89(String value89) {
        this.value89 = value89;
    }

    /**
     * @return The value90
     */
    public String get90() {
        return value90;
    }

    /**
     * @param value90 The 90
     */
    public void set90(String value90) {
        this.value90 = value90;
    }

    /**
     * @return The value91
     */
    public String get91() {
        return value91;
    }

    /**
     * @param value91 The 91
     */
    public void set91(String value91) {
        this.value91 = value91;
    }

    /**
     * @return The value92
     */
    public String get92() {
        return value92;
    }

    /**
     * @param value92 The 92
     */
    public void set92(String value92) {
        this.value92 = value92;
    }

    /**
     * @return The value93
     */
    public String get93() {
        return value93;
    }

    /**
     * @param value93 The 93
     */
    public void set93(String value93) {
        this.value93 = value93;
    }

    /**
     * @return The value94
     */
    public String get94() {
        return value94;
    }

    /**
     * @param value94 The 94
     */
    public void set94(String value94) {
        this.value94 = value94;
    }

    /**
     * @return The value95
     */
    public String get95() {
        return value95;
    }

    /**
     * @param value95 The 95
     */
    public void set95(String value95) {
        this.value95 = value95;
    }

    /**
     * @return The value96
     */
    public String get96() {
        return value96;
    }

    /**
     * @param value96 The 96
     */
    public void set96(String value96) {
        this.value96 = value96;
    }

    /**
     * @return The value97
     */
    public String get97() {
        return value97;
    }

    /**
     * @param value97 The 97
     */
    public void set97(String value97) {
        this.value97 = value97;
    }

    /**
     * @return The value98
     */
    public String get98() {
        return value98;
    }

    /**
     * @param value98 The 98
     */
    public void set98(String value98) {
        this.value98 = value98;
    }

    /**
     * @return The value99
     */
    public String get99() {
        return value99;
    }

    /**
     * @param value99 The 99
     */
    public void set99(String value99) {
        this.value99 = value99;
    }

    /**
     * @return The value100
     */
    public String get100() {
        return value100;
    }

    /**
     * @param value100 The 100
     */
    public void set100(String value100) {
        this.value100 = value100;
    }

    /**
     * @return The value101
     */
    public String get101() {
        return value101;
    }

    /**
     * @param value101 The 101
     */
    public void set101(String value101) {
        this.value101 = value101;
    }

    /**
     * @return The value102
     */
    public String get102() {
        return value102;
    }

    /**
     * @param value102 The 102
     */
    public void set102(String value102) {
        this.value102 = value102;
    }

    /**
     * @return The value144
     */
    public String get144() {
        // No accessors exist for 103 to 143, so get144 directly follows get102. Anything that
        // steps through the values by number must skip that range.
        return value144;
    }

    /**
     * @param value144 The 144
     */
    public void set144(String value144) {
        this.value144 = value144;
    }

    /**
     * @return The value145
     */
    public String get145() {
        return value145;
    }

    /**
     * @param value145 The 145
     */
    public void set145(String value145) {
        this.value145 = value145;
    }

    /**
     * @return The value146
     */
    public String get146() {
        return value146;
    }

    /**
     * @param value146 The 146
     */
    public void set146(String value146) {
        this.value146 = value146;
    }

    /**
     * @return The value147
     */
    public String get147() {
        return value147;
    }

    /**
     * @param value147 The 147
     */
    public void set147(String value147) {
        this.value147 = value147;
    }

    /**
     * @return The value148
     */
    public String get148() {
        return value148;
    }

    /**
     * @param value148 The 148
     */
    public void set148(String value148) {
        this.value148 = value148;
    }

    /**
     * @return The value149
     */
    public String get149() {
        return value149;
    }

    /**
     * @param value149 The 149
     */
    public void set149(String value149) {
        this.value149 = value149;
    }

    /**
     * @return The value150
     */
    public String get150() {
        return value150;
    }

    /**
     * @param value150 The 150
     */
    public void set150(String value150) {
        this.value150 = value150;
    }

    /**
     * @return The value151
     */
    public String get151() {
        return value151;
    }

    /**
     * @param value151 The 151
     */
    public void set151(String value151) {
        this.value151 = value151;
    }

    /**
     * @return The value152
     */
    public String get152() {
        return value152;
    }

    /**
     * @param value152 The 152
     */
    public void set152(String value152) {
        this.value152 = value152;
    }

    /**
     * @return The value153
     */
    public String get153() {
        return value153;
    }

    /**
     * @param value153 The 153
     */
    public void set153(String value153) {
        this.value153 = value153;
    }

    /**
     * @return The value154
     */
    public String get154() {
        return value154;
    }

    /**
     * @param value154 The 154
     */
    public void set154(String value154) {
        this.value154 = value154;
    }

    /**
     * @return The value155
     */
    public String get155() {
        return value155;
    }

    /**
     * @param value155 The 155
     */
    public void set155(String value155) {
        this.value155 = value155;
    }

    /**
     * @return The value156
     */
    public String get156() {
        return value156;
    }

    /**
     * @param value156 The 156
     */
    public void set156(String value156) {
        this.value156 = value156;
    }

    /**
     * @return The hash
     */
    public String getHash() {
        // This returns the string stored under the "hash" key, with no computation. It is
        // unrelated to Object.hashCode, which this class does not override, and equals is not
        // overridden either. Two instances with identical field values are therefore not equal
        // under equals and do not share a hash code.
        return hash;
    }

    /**
     * @param hash The hash
     */
    public void setHash(String hash) {
        // The value is stored only in this object. Nothing here recomputes it or checks it against
        // the other fields, so changing any numbered value leaves this field unchanged unless the
        // caller also sets it.
        this.hash = hash;
    }

    /**
     * @return The value157
     */
    public String get157() {
        return value157;
    }

    /**
     * @param value157 The 157
     */
    public void set157(String value157) {
        this.value157 = value157;
    }

    /**
     * @return The value158
     */
    public String get158() {
        return value158;
    }

    /**
     * @param value158 The 158
     */
    public void set158(String value158) {
        this.value158 = value158;
    }

    /**
     * @return The value159
     */
    public String get159() {
        return value159;
    }

    /**
     * @param value159 The 159
     */
    public void set159(String value159) {
        this.value159 = value159;
    }

    /**
     * @return The value160
     */
    public String get160() {
        return value160;
    }

    /**
     * @param value160 The 160
     */
    public void set160(String value160) {
        this.value160 = value160;
    }

    /**
     * @return The value161
     */
    public String get161() {
        return value161;
    }

    /**
     * @param value161 The 161
     */
    public void set161(String value161) {
        this.value161 = value161;
    }

    /**
     * @return The value162
     */
    public String get162() {
        return value162;
    }

    /**
     * @param value162 The 162
     */
    public void set162(String value162) {
        this.value162 = value162;
    }

    /**
     * @return The value163
     */
    public String get163() {
        return value163;
    }

    /**
     * @param value163 The 163
     */
    public void set163(String value163) {
        this.value163 = value163;
    }

    /**
     * @return The value164
     */
    public String get164() {
        return value164;
    }

    /**
     * @param value164 The 164
     */
    public void set164(String value164) {
        this.value164 = value164;
    }

    /**
     * @return The value165
     */
    public String get165() {
        return value165;
    }

    /**
     * @param value165 The 165
     */
    public void set165(String value165) {
        this.value165 = value165;
    }

    /**
     * @return The value166
     */
    public String get166() {
        return value166;
    }

    /**
     * @param value166 The 166
     */
    public void set166(String value166) {
        this.value166 = value166;
    }

    /**
     * @return The value167
     */
    public String get167() {
        return value167;
    }

    /**
     * @param value167 The 167
     */
    public void set167(String value167) {
        this.value167 = value167;
    }

    /**
     * @return The value168
     */
    public String get168() {
        return value168;
    }

    /**
     * @param value168 The 168
     */
    public void set168(String value168) {
        this.value168 = value168;
    }

    /**
     * @return The value169
     */
    public String get169() {
        return value169;
    }

    /**
     * @param value169 The 169
     */
    public void set169(String value169) {
        this.value169 = value169;
    }

    /**
     * @return The value170
     */
    public String get170() {
        return value170;
    }

    /**
     * @param value170 The 170
     */
    public void set170(String value170) {
        this.value170 = value170;
    }

    /**
     * @return The value171
     */
    public String get171() {
        // set171 and get171 are the last accessors. A new key added to the class needs a field
        // with its own @SerializedName and @Expose, plus accessors following the same numbering.
        // Without the annotation the field would be bound under its Java name, not under the key.
        return value171;
    }

    /**
     * @param value171 The 171
     */
    public void set171(String value171) {
        this.value171 = value171;
    }

}
