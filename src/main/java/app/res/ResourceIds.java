/*
 * Holds a table of integer arrays and a set of integer positions meant to be used as subscripts
 * into them, all as public static fields with no methods. A lookup pairs one array with one
 * position; for example styleable1[resId12] reads slot 18 of styleable1, which holds 2130969347.
 * That pairing lives only in the calling code, since nothing here ties a position field to an
 * array. Java sets every field once, during class initialization on first access, in the order
 * written: the positions first, then the arrays. None is final, so other code can reassign them at
 * runtime.
 */
package app.res;

    /**
     * Styleable attribute arrays and the attribute indices used with them.
     */
    public abstract class ResourceIds {
        /**
         * Each resIdN is a zero-based subscript, not a value in its own right. It selects the
         * element at that position in whichever styleable array the caller pairs it with. These
         * are plain static ints, not compile-time constants. Code that reads resId1 therefore
         * fetches the field's current value when it runs; the 17 is not copied into that code when
         * it is compiled.
         */
        public static int resId1 = 17;
        public static int resId2 = 8;
        /**
         * With no initializer, Java gives this int its default of 0, so it selects the first
         * element of its array. Any array it is used with must have at least one entry; an empty
         * array such as styleable4 would throw ArrayIndexOutOfBoundsException even for index 0.
         */
        public static int resId3;
        public static int resId4 = 8;
        public static int resId5 = 17;
        public static int resId6 = 18;
        public static int resId7;
        public static int resId8 = 9;
        /**
         * The same small numbers recur across many fields (resId9, resId16, resId27 and others are
         * all 1). Positions in different arrays simply coincide. Two fields holding equal values
         * do not point at the same stored value unless they are used with the same array.
         */
        public static int resId9 = 1;
        public static int resId10;
        public static int resId11 = 9;
        public static int resId12 = 18;
        public static int resId13 = 19;
        public static int resId14 = 2;
        public static int resId15 = 10;
        public static int resId16 = 1;
        public static int resId17 = 10;
        public static int resId18 = 19;
        public static int resId19;
        public static int resId20 = 20;
        public static int resId21 = 3;
        public static int resId22 = 11;
        public static int resId23;
        public static int resId24 = 2;
        public static int resId25 = 11;
        public static int resId26 = 20;
        public static int resId27 = 1;
        public static int resId28 = 21;
        public static int resId29 = 4;
        public static int resId30 = 12;
        public static int resId31 = 1;
        public static int resId32 = 3;
        public static int resId33 = 12;
        public static int resId34 = 21;
        public static int resId35 = 2;
        public static int resId36 = 22;
        public static int resId37 = 5;
        public static int resId38 = 13;
        public static int resId39 = 2;
        public static int resId40 = 4;
        public static int resId41 = 13;
        public static int resId42 = 22;
        public static int resId43 = 3;
        public static int resId44 = 23;
        public static int resId45 = 14;
        public static int resId46 = 5;
        public static int resId47 = 14;
        public static int resId48 = 23;
        public static int resId49 = 4;
        public static int resId50 = 24;
        /**
         * Another field left at its default of 0. Removing the initializer from a field above
         * would silently move it to slot 0 rather than failing. The compiler only rejects a
         * missing initializer on a final field, and these are not final.
         */
        public static int resId51;
        public static int resId52 = 15;
        public static int resId53;
        public static int resId54 = 6;
        public static int resId55 = 15;
        public static int resId56 = 24;
        public static int resId57 = 5;
        public static int resId58 = 25;
        public static int resId59 = 1;
        public static int resId60 = 16;
        public static int resId61 = 1;
        public static int resId62 = 7;
        public static int resId63 = 16;
        public static int resId64 = 25;
        public static int resId65 = 6;
        public static int resId66 = 26;
        public static int resId67 = 19;
        public static int resId68 = 2;
        public static int resId69 = 8;
        public static int resId70 = 17;
        public static int resId71 = 26;
        public static int resId72 = 27;
        public static int resId73 = 20;
        public static int resId74 = 9;
        public static int resId75 = 18;
        public static int resId76 = 27;
        public static int resId77 = 28;
        public static int resId78;
        public static int resId79 = 19;
        public static int resId80 = 28;
        public static int resId81 = 29;
        public static int resId82;
        public static int resId83;
        public static int resId84;
        public static int resId85 = 20;
        public static int resId86 = 29;
        public static int resId87;
        public static int resId88 = 30;
        public static int resId89;
        /**
         * Three consecutive fields all hold 1. Since an index means something only together with
         * its array, these may reach three different values. Merging such fields would be valid
         * only if every caller used them with the same array.
         */
        public static int resId90 = 1;
        public static int resId91 = 1;
        public static int resId92 = 1;
        public static int resId93 = 21;
        public static int resId94 = 30;
        public static int resId95 = 31;
        public static int resId96 = 1;
        public static int resId97 = 2;
        public static int resId98 = 2;
        public static int resId99 = 2;
        public static int resId100 = 22;
        public static int resId101 = 31;
        public static int resId102;
        public static int resId103 = 32;
        public static int resId104 = 3;
        public static int resId105 = 23;
        public static int resId106 = 32;
        public static int resId107 = 1;
        public static int resId108 = 33;
        public static int resId109 = 1;
        public static int resId110 = 4;
        public static int resId111 = 24;
        public static int resId112 = 33;
        public static int resId113 = 2;
        public static int resId114 = 34;
        public static int resId115 = 2;
        public static int resId116 = 5;
        public static int resId117 = 25;
        public static int resId118 = 34;
        public static int resId119 = 3;
        public static int resId120 = 35;
        public static int resId121;
        public static int resId122 = 3;
        public static int resId123 = 6;
        public static int resId124 = 35;
        public static int resId125 = 4;
        public static int resId126 = 36;
        public static int resId127 = 1;
        public static int resId128 = 4;
        public static int resId129 = 9;
        public static int resId130;
        public static int resId131 = 36;
        public static int resId132 = 5;
        public static int resId133 = 37;
        public static int resId134 = 2;
        public static int resId135 = 6;
        public static int resId136 = 10;
        public static int resId137 = 1;
        public static int resId138 = 37;
        public static int resId139 = 6;
        /**
         * Index 39 requires an array of at least 40 entries. Of the arrays below, only the longer
         * ones, such as styleable18, styleable35 or styleable120, are long enough. Pairing it with
         * something like styleable1 (29 entries) would throw at runtime.
         */
        public static int resId140 = 39;
        public static int resId141 = 7;
        public static int resId142 = 2;
        public static int resId143 = 38;
        public static int resId144 = 7;
        public static int resId145 = 40;
        public static int resId146 = 8;
        public static int resId147 = 3;
        public static int resId148 = 39;
        public static int resId149 = 8;
        public static int resId150 = 41;
        public static int resId151 = 9;
        public static int resId152 = 4;
        public static int resId153 = 40;
        public static int resId154 = 9;
        public static int resId155;
        public static int resId156 = 5;
        public static int resId157 = 41;
        public static int resId158 = 10;
        public static int resId159;
        public static int resId160;
        public static int resId161;
        public static int resId162 = 1;
        public static int resId163 = 6;
        public static int resId164 = 42;
        public static int resId165 = 11;
        public static int resId166 = 1;
        public static int resId167 = 1;
        public static int resId168 = 1;
        public static int resId169 = 2;
        public static int resId170 = 7;
        public static int resId171 = 43;
        public static int resId172 = 12;
        public static int resId173 = 2;
        public static int resId174 = 2;
        public static int resId175 = 2;
        public static int resId176 = 3;
        public static int resId177 = 8;
        public static int resId178 = 44;
        public static int resId179 = 13;
        public static int resId180 = 3;
        public static int resId181 = 3;
        public static int resId182 = 3;
        public static int resId183 = 4;
        public static int resId184 = 9;
        public static int resId185 = 45;
        public static int resId186 = 14;
        public static int resId187 = 4;
        public static int resId188 = 4;
        public static int resId189 = 4;
        public static int resId190 = 5;
        public static int resId191 = 10;
        public static int resId192 = 46;
        public static int resId193 = 15;
        public static int resId194 = 5;
        public static int resId195 = 5;
        public static int resId196 = 5;
        public static int resId197 = 6;
        /**
         * Index values here are not kept unique or in order. This 12 sits between fields holding 6
         * and 47, because neighbouring fields serve different arrays. Do not infer an array's
         * length from the sequence of index fields.
         */
        public static int resId198 = 12;
        public static int resId199 = 47;
        public static int resId200 = 16;
        public static int resId201 = 6;
        public static int resId202 = 6;
        public static int resId203 = 6;
        public static int resId204 = 7;
        public static int resId205 = 14;
        public static int resId206 = 48;
        public static int resId207 = 7;
        public static int resId208 = 7;
        public static int resId209 = 49;
        public static int resId210 = 8;
        public static int resId211 = 8;
        public static int resId212;
        public static int resId213 = 50;
        public static int resId214 = 3;
        public static int resId215;
        public static int resId216 = 9;
        public static int resId217 = 9;
        public static int resId218 = 51;
        public static int resId219 = 1;
        public static int resId220 = 10;
        public static int resId221;
        public static int resId222 = 52;
        public static int resId223;
        public static int resId224;
        public static int resId225;
        public static int resId226 = 1;
        public static int resId227 = 53;
        public static int resId228;
        public static int resId229 = 1;
        public static int resId230;
        public static int resId231 = 1;
        public static int resId232 = 1;
        public static int resId233 = 2;
        public static int resId234 = 54;
        public static int resId235 = 1;
        public static int resId236 = 3;
        public static int resId237 = 1;
        public static int resId238 = 2;
        public static int resId239 = 2;
        public static int resId240 = 3;
        /**
         * This 57 is one of the larger subscripts here. It requires an array of at least 58
         * entries, so a short array paired with it throws ArrayIndexOutOfBoundsException rather
         * than returning a default.
         */
        public static int resId241 = 57;
        public static int resId242 = 2;
        public static int resId243 = 4;
        public static int resId244 = 2;
        public static int resId245 = 3;
        public static int resId246 = 3;
        public static int resId247 = 4;
        public static int resId248 = 58;
        public static int resId249 = 3;
        public static int resId250 = 5;
        public static int resId251 = 4;
        public static int resId252;
        public static int resId253 = 5;
        public static int resId254 = 59;
        public static int resId255 = 4;
        public static int resId256 = 6;
        public static int resId257 = 5;
        public static int resId258 = 1;
        public static int resId259 = 6;
        public static int resId260 = 60;
        public static int resId261 = 5;
        public static int resId262 = 7;
        public static int resId263;
        public static int resId264 = 6;
        public static int resId265 = 2;
        public static int resId266 = 7;
        public static int resId267 = 61;
        public static int resId268 = 6;
        public static int resId269 = 8;
        public static int resId270 = 10;
        public static int resId271 = 8;
        public static int resId272 = 62;
        public static int resId273 = 7;
        public static int resId274 = 9;
        public static int resId275;
        public static int resId276 = 11;
        public static int resId277;
        public static int resId278;
        public static int resId279 = 9;
        public static int resId280 = 63;
        public static int resId281 = 10;
        public static int resId282 = 1;
        public static int resId283 = 1;
        public static int resId284 = 10;
        /**
         * 64 is the largest subscript in the list. Worked bound: styleable18 has 127 entries, so
         * its valid indices run 0 to 126 and 64 fits. Against styleable1, whose valid range is 0
         * to 28, the same index would be out of bounds.
         */
        public static int resId285 = 64;
        public static int resId286 = 11;
        public static int resId287 = 2;
        public static int resId288;
        public static int resId289 = 2;
        public static int resId290 = 11;
        public static int resId291;
        public static int resId292 = 12;
        public static int resId293 = 3;
        public static int resId294 = 1;
        public static int resId295 = 3;
        public static int resId296 = 12;
        public static int resId297;
        public static int resId298 = 1;
        public static int resId299 = 13;
        public static int resId300 = 4;
        public static int resId301 = 4;
        public static int resId302 = 13;
        public static int resId303 = 1;
        public static int resId304 = 14;
        public static int resId305 = 5;
        public static int resId306;
        public static int resId307 = 5;
        public static int resId308 = 14;
        public static int resId309 = 2;
        public static int resId310 = 15;
        public static int resId311 = 6;
        public static int resId312 = 1;
        public static int resId313;
        public static int resId314 = 6;
        public static int resId315 = 15;
        public static int resId316 = 16;
        public static int resId317 = 7;
        public static int resId318 = 7;
        /**
         * This is the last of the index fields. Because Java initializes static fields in textual
         * order, every index above is assigned before the first array is allocated. A
         * class-initialization trigger from reading any single field completes all of them before
         * the read returns.
         */
        public static int resId319 = 16;

        /**
         * 29 entries, so indices 0 to 28. Worked lookup: row one covers indices 0 to 6, row two
         * covers 7 to 15, so index 12 yields 2130969202. Order is meaningful: inserting or
         * removing an entry shifts every later position by one, and any index chosen for the old
         * layout would then select a neighbouring value.
         */
        public static int[] styleable1 = {2130968654, 2130968661, 2130968662, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969100, 2130969138, 2130969160, 2130969161, 2130969202, 2130969311, 2130969318, 2130969324,
            2130969325, 2130969328, 2130969347, 2130969366, 2130969488, 2130969634, 2130969698, 2130969705, 2130969706,
            2130969897, 2130969901, 2130970013, 2130970025 };
        /**
         * A one-element array: only index 0 is valid, and it yields 16842931. Every non-zero
         * subscript above, such as resId9's 1, would throw if paired with it.
         */
        public static int[] styleable2 = {16842931 };
        public static int[] styleable3 = {16843071 };
        /**
         * This array is empty, so its length is 0. A loop over it runs zero times, but any direct
         * subscript, including a defaulted 0, throws ArrayIndexOutOfBoundsException.
         */
        public static int[] styleable4 = {};
        public static int[] styleable5 = {2130968654, 2130968661, 2130969049, 2130969311, 2130969901, 2130970025 };
        public static int[] styleable6 = {2130969223, 2130969353 };
        /**
         * An array literal may wrap across lines, as here. The continuation lines are part of the
         * same array, and their entries continue the index count (this one has eight entries,
         * indices 0 to 7).
         */
        public static int[] styleable7 = {16842994, 2130968970, 2130968971, 2130969477, 2130969478, 2130969624, 2130969785,
            2130969787 };
        /**
         * Same contents as styleable111 further down. They are still two separate array objects:
         * == between them is false and Arrays.equals is true. Writing into one does not change the
         * other.
         */
        public static int[] styleable8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        public static int[] styleable9 = {16842960, 16843161 };
        public static int[] styleable10 = {16843161, 16843849, 16843850, 16843851 };
        public static int[] styleable11 = {16842964, 16843919, 16844096, 2130969202, 2130969224, 2130969465, 2130969466,
            2130969891 };
        public static int[] styleable12 = {2130969885, 2130969886, 2130969888, 2130969889 };
        public static int[] styleable13 = {2130969459, 2130969460 };
        public static int[] styleable14 = {16843033, 2130969805, 2130970011, 2130970012 };
        public static int[] styleable15 = {16843074, 2130969999, 2130970000, 2130970001 };
        public static int[] styleable16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        public static int[] styleable17 = {16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969174, 2130969175, 2130969176, 2130969177, 2130969205, 2130969253,
            2130969281, 2130969290, 2130969389, 2130969470, 2130969941, 2130969975 };
        /**
         * The longest array here, at 127 entries, counted as 7 on the first row, 9 on each of the
         * next thirteen, and 3 on the last. Its valid indices are therefore 0 to 126. Its first
         * two values are smaller than the rest, so the larger values begin at index 2.
         */
        public static int[] styleable18 = {16842839, 16842926, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968596,
            2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
            2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614,
            2130968618, 2130968620, 2130968621, 2130968622, 2130968623, 2130968644, 2130968946, 2130968963, 2130968964,
            2130968965, 2130968966, 2130968967, 2130968972, 2130968973, 2130968999, 2130969008, 2130969057, 2130969058,
            2130969059, 2130969061, 2130969062, 2130969063, 2130969064, 2130969071, 2130969072, 2130969078, 2130969110,
            2130969156, 2130969157, 2130969158, 2130969162, 2130969164, 2130969179, 2130969180, 2130969199, 2130969200,
            2130969201, 2130969324, 2130969339, 2130969473, 2130969474, 2130969475, 2130969476, 2130969479, 2130969480,
            2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969659, 2130969660,
            2130969661, 2130969697, 2130969699, 2130969734, 2130969736, 2130969737, 2130969738, 2130969765, 2130969766,
            2130969767, 2130969768, 2130969797, 2130969798, 2130969908, 2130969952, 2130969954, 2130969955, 2130969956,
            2130969958, 2130969959, 2130969960, 2130969961, 2130969969, 2130969970, 2130970063, 2130970064, 2130970065,
            2130970066, 2130970112, 2130970143, 2130970144, 2130970145, 2130970146, 2130970147, 2130970148, 2130970149,
            2130970150, 2130970151, 2130970152 };
        public static int[] styleable19 = {2130968655, 2130968665, 2130968667, 2130969326, 2130969540, 2130969640,
            2130970111 };
        public static int[] styleable20 = {16843065, 2130969316, 2130969348, 2130969569, 2130969778, 2130969780, 2130970073,
            2130970076, 2130970078 };
        public static int[] styleable21 = {2130968663, 2130969202, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240,
            2130969319, 2130969652, 2130969654, 2130969655 };
        public static int[] styleable22 = {2130969361 };
        /**
         * The value 2130968663 sits at index 2 here, but at index 0 in styleable21 and at index 1
         * in styleable45. A subscript computed for one array cannot be reused to find the same
         * value in another.
         */
        public static int[] styleable23 = {16843039, 16843840, 2130968663, 2130968678, 2130968679, 2130968680, 2130968681,
            2130968682, 2130968684, 2130968685, 2130968686, 2130969303, 2130969652, 2130969654, 2130969655, 2130969658,
            2130969772, 2130969775 };
        public static int[] styleable24 = {2130968628 };
        public static int[] styleable25 = {16843071, 16843072, 2130968977, 2130968978, 2130968979, 2130968981, 2130968982,
            2130968983, 2130969101, 2130969102, 2130969104, 2130969105, 2130969107 };
        public static int[] styleable26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130969002,
            2130969003, 2130969006, 2130969007, 2130969009, 2130969010, 2130969011, 2130969013, 2130969014, 2130969015,
            2130969016, 2130969017, 2130969018, 2130969019, 2130969024, 2130969025, 2130969026, 2130969028, 2130969042,
            2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969215, 2130969317, 2130969329,
            2130969333, 2130969749, 2130969772, 2130969775, 2130969782, 2130969971, 2130969980 };
        public static int[] styleable27 = {2130969001, 2130969020, 2130969021, 2130969022, 2130969769, 2130969788,
            2130969789 };
        public static int[] styleable28 = {2130969349, 2130969351, 2130969352 };
        public static int[] styleable29 = {2130969038, 2130969041 };
        public static int[] styleable30 = {2130969039, 2130969532, 2130969770 };
        public static int[] styleable31 = {2130969053, 2130969054, 2130969108, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969235, 2130969292, 2130969543, 2130969760, 2130969762, 2130969892,
            2130970013, 2130970015, 2130970016, 2130970062 };
        public static int[] styleable32 = {2130969397, 2130969398 };
        public static int[] styleable33 = {16843173, 16843551, 16844359, 2130968629, 2130969385 };
        public static int[] styleable34 = {16843015, 2130968968, 2130968974, 2130968975 };
        /**
         * The four long arrays styleable35, styleable36, styleable38 and styleable60 share long
         * runs of the same values, starting near 2130969399. Each has a different set of entries
         * before those runs, so the shared values start at different positions in each. An index
         * into one of them must not be applied to the others.
         */
        public static int[] styleable35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634,
            2130968635, 2130968673, 2130968674, 2130968675, 2130968995, 2130969090, 2130969091, 2130969168, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
            2130969268, 2130969269, 2130969270, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969307,
            2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407,
            2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416,
            2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425,
            2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434,
            2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443,
            2130969444, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453,
            2130969454, 2130969457, 2130969463, 2130969618, 2130969619, 2130969667, 2130969690, 2130969695, 2130969716,
            2130969717, 2130969718, 2130970081, 2130970083, 2130970085, 2130970117 };
        public static int[] styleable36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
            16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
            16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968673, 2130968674, 2130968675,
            2130968995, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969087, 2130969090, 2130969091,
            2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
            2130969307, 2130969391, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405,
            2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414,
            2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
            2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432,
            2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441,
            2130969442, 2130969443, 2130969444, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451,
            2130969452, 2130969453, 2130969454, 2130969457, 2130969458, 2130969463 };
        /**
         * Small arrays like this two-entry one accept only indices 0 and 1. An index field holding
         * 2 or more, of which there are many above, fails with it.
         */
        public static int[] styleable37 = {2130969093, 2130969694 };
        public static int[] styleable38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968634, 2130968635, 2130968673, 2130968674, 2130968675, 2130968995, 2130969086, 2130969090,
            2130969091, 2130969155, 2130969168, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
            2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969272, 2130969273,
            2130969274, 2130969275, 2130969276, 2130969307, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412,
            2130969413, 2130969414, 2130969415, 2130969416, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422,
            2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431,
            2130969432, 2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969441,
            2130969442, 2130969443, 2130969444, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451,
            2130969452, 2130969453, 2130969454, 2130969457, 2130969463, 2130969618, 2130969619, 2130969667, 2130969690,
            2130969695, 2130969718, 2130970083, 2130970085 };
        public static int[] styleable39 = {2130969384, 2130969890 };
        public static int[] styleable40 = {16842931, 2130969394, 2130969395, 2130969396, 2130969445, 2130969455,
            2130969456 };
        public static int[] styleable41 = {2130968642, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969139, 2130969140, 2130969141, 2130969567 };
        public static int[] styleable42 = {2130968640, 2130968641, 2130968668, 2130969056, 2130969173, 2130969302, 2130969796,
            2130969987 };
        public static int[] styleable43 = {2130969052, 2130969202, 2130969233, 2130969317, 2130969782, 2130969786 };
        public static int[] styleable44 = {2130968676, 2130968677 };
        /**
         * Here 2130969202 sits at index 4, after 16842766, 2130968663, 2130968664 and 2130968945.
         * In styleable1 the same value is at index 12, and in styleable21 it is at index 1.
         */
        public static int[] styleable45 = {16842766, 2130968663, 2130968664, 2130968945, 2130969202, 2130969215, 2130969241,
            2130969242, 2130969317, 2130969327, 2130969542, 2130969704, 2130969749, 2130969772, 2130969775, 2130969782,
            2130970108 };
        /**
         * Its single value, 2130968676, is also the first entry of styleable44, so index 0 yields
         * the same number from either array. Index 1 works only for styleable44.
         */
        public static int[] styleable46 = {2130968676 };
        public static int[] styleable47 = {2130969375, 2130969471 };
        public static int[] styleable48 = {2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969288 };
        public static int[] styleable49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969280, 2130969289,
            2130969290, 2130969291, 2130970090 };
        public static int[] styleable50 = {16843017, 16843264, 2130969293 };
        public static int[] styleable51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051 };
        public static int[] styleable52 = {16843173, 16844052 };
        public static int[] styleable53 = {2130968633, 2130968941, 2130968962, 2130969109, 2130969129, 2130969340, 2130969341,
            2130969342, 2130969343, 2130969650, 2130969751, 2130969752, 2130969753, 2130970119 };
        public static int[] styleable54 = {2130969652, 2130969654, 2130969655, 2130969658 };
        public static int[] styleable55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130969131, 2130969299, 2130969618, 2130969620, 2130970081,
            2130970083, 2130970085 };
        public static int[] styleable56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969131, 2130969299, 2130969618, 2130969620, 2130970083, 2130970085, 2130970121,
            2130970122, 2130970123, 2130970124, 2130970125 };
        public static int[] styleable57 = {2130969131, 2130969168, 2130969299, 2130969382, 2130969620, 2130969667, 2130969679,
            2130969680, 2130969681, 2130969682, 2130969790, 2130970083 };
        public static int[] styleable58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969131, 2130969299, 2130969618, 2130969620, 2130970083, 2130970085, 2130970120,
            2130970121, 2130970122, 2130970123, 2130970124 };
        public static int[] styleable59 = {2130969299, 2130969620, 2130969621, 2130969622, 2130969642, 2130969644, 2130969645,
            2130970087, 2130970088, 2130970089, 2130970114, 2130970115, 2130970116 };
        public static int[] styleable60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968673, 2130968674, 2130968675, 2130968995, 2130969090, 2130969091, 2130969307, 2130969399,
            2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
            2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417,
            2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969434, 2130969435, 2130969436,
            2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969446,
            2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969457,
            2130969463, 2130969541, 2130969545, 2130969568, 2130969572 };
        public static int[] styleable61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969161, 2130969163,
            2130969555, 2130969781 };
        public static int[] styleable62 = {16842931, 16842996, 16842997, 16843137 };
        public static int[] styleable63 = {2130969346, 2130969350 };
        public static int[] styleable64 = {16843436, 16843437 };
        public static int[] styleable65 = {2130968656, 2130968657, 2130968658, 2130968659 };
        public static int[] styleable66 = {2130969509, 2130969510, 2130969511, 2130969512, 2130969513 };
        public static int[] styleable67 = {16843296 };
        public static int[] styleable68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664,
            2130969117, 2130969202, 2130969328, 2130969330, 2130969331, 2130969332, 2130969334, 2130969335, 2130969749,
            2130969772, 2130969775, 2130969893, 2130969894 };
        public static int[] styleable69 = {2130969000, 2130969769, 2130969789 };
        public static int[] styleable70 = {16843277, 2130969142, 2130969143, 2130969144, 2130969145, 2130969639, 2130969735,
            2130970155, 2130970156, 2130970157 };
        public static int[] styleable71 = {16843191, 16843192, 16843193, 16843194, 2130969359, 2130969368, 2130969369,
            2130969376, 2130969377, 2130969381 };
        public static int[] styleable72 = {16843237, 2130968980, 2130969002, 2130969004, 2130969005, 2130969006, 2130969749,
            2130969772, 2130969775, 2130969887, 2130969893, 2130969894 };
        /**
         * styleable73 and styleable74 have identical contents but are separate objects, so
         * reassigning an element of one leaves the other as written. Any index valid for one (0 or
         * 1) is valid for the other and returns the same value.
         */
        public static int[] styleable73 = {2130968974, 2130970109 };
        public static int[] styleable74 = {2130968974, 2130970109 };
        public static int[] styleable75 = {2130969772, 2130969775 };
        /**
         * styleable76 and styleable77 differ only at index 0 (16843958 versus 16842804). Indices 1
         * and 2 return the same values from both.
         */
        public static int[] styleable76 = {16843958, 16844159, 2130969470 };
        public static int[] styleable77 = {16842804, 16844159, 2130969470 };
        public static int[] styleable78 = {2130969040, 2130969383 };
        public static int[] styleable79 = {2130969633, 2130969898, 2130970014 };
        public static int[] styleable80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        public static int[] styleable81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968595, 2130968615, 2130968617, 2130968632,
            2130969094, 2130969334, 2130969335, 2130969641, 2130969779, 2130970068 };
        public static int[] styleable82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969703,
            2130969895 };
        public static int[] styleable83 = {2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579 };
        public static int[] styleable84 = {2130968634, 2130968635, 2130969168, 2130969617, 2130969619, 2130969667, 2130969716,
            2130969717, 2130969718, 2130970083 };
        public static int[] styleable85 = {2130969643, 2130969646 };
        public static int[] styleable86 = {2130968638, 2130969130, 2130969391, 2130969595, 2130969618, 2130969783 };
        public static int[] styleable87 = {2130969146, 2130969392 };
        public static int[] styleable88 = {2130969938, 2130969939, 2130969940 };
        public static int[] styleable89 = {2130968663, 2130969202, 2130969358, 2130969363, 2130969364, 2130969367, 2130969379,
            2130969380, 2130969381, 2130969388, 2130969556 };
        public static int[] styleable90 = {2130969310, 2130969557 };
        public static int[] styleable91 = {16842964, 16842973, 16843039, 2130969202, 2130969310, 2130969358, 2130969360,
            2130969362, 2130969363, 2130969364, 2130969365, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969373, 2130969374, 2130969378, 2130969381, 2130969556, 2130969772, 2130969775 };
        public static int[] styleable92 = {2130969037, 2130969937 };
        public static int[] styleable93 = {2130968643, 2130969165, 2130969166, 2130969167, 2130969469, 2130969537, 2130969544,
            2130969623, 2130969637, 2130969648, 2130969750, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804,
            2130970069, 2130970070, 2130970071 };
        public static int[] styleable94 = {16843126, 16843465, 2130969649 };
        public static int[] styleable95 = {2130969884 };
        public static int[] styleable96 = {16842972, 16843551, 2130969433, 2130969618, 2130970117 };
        public static int[] styleable97 = {2130969532 };
        public static int[] styleable98 = {2130969570, 2130970110 };
        public static int[] styleable99 = {2130969651, 2130969657 };
        public static int[] styleable100 = {16842948, 16842987, 16842993, 2130969243, 2130969244, 2130969245, 2130969246,
            2130969247, 2130969393, 2130969748, 2130969795, 2130969877 };
        public static int[] styleable101 = {2130969355 };
        public static int[] styleable102 = {2130968683 };
        public static int[] styleable103 = {16842970, 16843039, 16843296, 16843364, 2130969042, 2130969085, 2130969147,
            2130969304, 2130969336, 2130969390, 2130969719, 2130969720, 2130969763, 2130969764, 2130969896, 2130969905,
            2130970118 };
        public static int[] styleable104 = {2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969122 };
        public static int[] styleable105 = {2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
            2130969772, 2130969775, 2130969893, 2130969894 };
        public static int[] styleable106 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969308, 2130969309,
            2130969386, 2130969387, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969996, 2130969997,
            2130969998, 2130970002, 2130970073, 2130970074, 2130970075, 2130970077 };
        public static int[] styleable107 = {2130969792, 2130969793, 2130969794 };
        public static int[] styleable108 = {16843039, 2130968616, 2130968636, 2130968660, 2130968663, 2130968664, 2130969202,
            2130969538 };
        public static int[] styleable109 = {16842930, 16843126, 16843131, 16843362, 2130969698 };
        public static int[] styleable110 = {16842960, 2130969092 };
        /**
         * Matches styleable8 entry for entry. Since each literal allocates its own array at class
         * initialization, keeping or removing one does not affect reads through the other.
         */
        public static int[] styleable111 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        /**
         * Its only value, 16843161, also appears at index 1 of styleable9 and at index 0 of
         * styleable10. The value is the same, but the subscript needed to reach it differs per
         * array.
         */
        public static int[] styleable112 = {16843161 };
        public static int[] styleable113 = {2130969148 };
        public static int[] styleable114 = {16843044, 16843045, 16843074, 2130969784, 2130969799, 2130969906, 2130969907,
            2130969909, 2130969993, 2130969994, 2130969995, 2130970072, 2130970079, 2130970080 };
        /**
         * The lone value here, 2130970109, is at index 1 of both styleable73 and styleable74.
         * Index 0 reaches it only through this array.
         */
        public static int[] styleable115 = {2130970109 };
        public static int[] styleable116 = {16842754, 16842994, 16843087 };
        public static int[] styleable117 = {2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916,
            2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925,
            2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969934, 2130969935,
            2130969936 };
        public static int[] styleable118 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969281, 2130969290, 2130969941, 2130969975 };
        public static int[] styleable119 = {2130969973 };
        public static int[] styleable120 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968951, 2130968952,
            2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961,
            2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969207, 2130969208, 2130969209,
            2130969210, 2130969211, 2130969212, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969225, 2130969312, 2130969313, 2130969314, 2130969315, 2130969320, 2130969321, 2130969322,
            2130969323, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969691, 2130969692, 2130969693,
            2130969700, 2130969701, 2130969702, 2130969772, 2130969775, 2130969879, 2130969880, 2130969881, 2130969882,
            2130969883, 2130969902, 2130969903, 2130969904 };
        public static int[] styleable121 = {16842804, 2130969213, 2130969214 };
        public static int[] styleable122 = {16842927, 16843072, 2130968969, 2130969050, 2130969051, 2130969095, 2130969096,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969488, 2130969489, 2130969539, 2130969556, 2130969631,
            2130969632, 2130969698, 2130969897, 2130969899, 2130969900, 2130970013, 2130970017, 2130970018, 2130970019,
            2130970020, 2130970021, 2130970022, 2130970023, 2130970024 };
        /**
         * Seven entries, indices 0 to 6. It opens with 16842804, which is also the first entry of
         * styleable16, styleable17, styleable26, styleable77 and styleable121.
         */
        public static int[] styleable123 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663 };
        public static int[] styleable124 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130970081 };
        public static int[] styleable125 = {16842960, 2130968652, 2130969088, 2130969089, 2130969198, 2130969392, 2130969615,
            2130969667, 2130969878, 2130970082, 2130970084 };
        public static int[] styleable126 = {2130969092, 2130969744, 2130969745, 2130969746, 2130969747 };
        public static int[] styleable127 = {16842752, 16842970, 2130969653, 2130969656, 2130969985 };
        public static int[] styleable128 = {16842964, 2130968663, 2130968664 };
        /**
         * Its single value, 16842948, is the first entry of styleable35, styleable36, styleable38,
         * styleable60 and styleable100, and the second entry of styleable61. So index 0 reaches it
         * in most of those arrays, but index 1 is needed in styleable61.
         */
        public static int[] styleable129 = {16842948 };
        /**
         * The last array, with three entries and so indices 0 to 2. Like the others, it is created
         * during class initialization and can be replaced or altered by any code, since the field
         * is public and not final.
         */
        public static int[] styleable130 = {16842960, 16842994, 16842995 };

    }
