/*
 * Holds fixed lookup data: small int constants that serve as zero-based positions, followed by int
 * arrays whose elements are attribute resource ids. Nothing in a position constant records which
 * array it belongs to, so code must pair each one with the right array and read array[position] to
 * get an id. The same position number is reused by many constants because each counts from zero
 * inside its own array. The int constants are compile-time constants, while the arrays are built
 * once when the class initialises, so no call order needs to be kept.
 */
package app.resources;

// Attribute indices, followed by arrays of attribute resource ids.
public final class ResourceIds {
    /**
     * As a constant variable with a literal initialiser, resId1 is copied as the value 7 into
     * every class that reads it at compile time, so changing it here only takes effect in those
     * classes once they are recompiled too. Position 7 is the eighth element: in an eight-element
     * array such as attrIds7 it would be the last slot, 2130969789.
     */
    public static final int resId1        = 7;
    /**
     * The value 9 appears again in resId8; equal values do not clash, because each constant counts
     * from the start of its own array. Position 9 needs at least ten elements, so applied to the
     * eight-element attrIds7 it would throw ArrayIndexOutOfBoundsException instead of returning an
     * id.
     */
    public static final int resId2        = 9;
    /**
     * Positions around 50, like this 49, can only address the longest arrays below. attrIds1 has
     * 29 elements (last index 28) and is too short, while attrIds18, with over a hundred entries,
     * has room for it.
     */
    public static final int resId3        = 49;
    public static final int resId4        = 8;
    public static final int resId5        = 3;
    /**
     * Zero picks the first element of whatever array it is paired with; resId6, resId10, resId11,
     * resId16 and resId20 all hold it, each for its own array, so two constants with the same
     * value can still yield different ids.
     */
    public static final int resId6        = 0;
    public static final int resId7        = 50;
    public static final int resId8        = 9;
    public static final int resId9        = 4;
    public static final int resId10       = 0;
    public static final int resId11       = 0;
    public static final int resId12       = 51;
    public static final int resId13       = 10;
    public static final int resId14       = 5;
    public static final int resId15       = 1;
    public static final int resId16       = 0;
    public static final int resId17       = 52;
    public static final int resId18       = 11;
    public static final int resId19       = 2;
    public static final int resId20       = 0;
    public static final int resId21       = 1;
    /**
     * Values in this block climb through the 50s (resId22 is 53, resId26 is 54, resId31 is 55)
     * because they are positions inside long arrays, not counts or ids; inserting one id early in
     * such an array would push each of these targets to the next element.
     */
    public static final int resId22       = 53;
    public static final int resId23       = 12;
    public static final int resId24       = 3;
    public static final int resId25       = 2;
    public static final int resId26       = 54;
    public static final int resId27       = 0;
    public static final int resId28       = 13;
    public static final int resId29       = 4;
    public static final int resId30       = 3;
    public static final int resId31       = 55;
    public static final int resId32       = 1;
    public static final int resId33       = 14;
    public static final int resId34       = 5;
    public static final int resId35       = 0;
    public static final int resId36       = 4;
    public static final int resId37       = 56;
    public static final int resId38       = 2;
    public static final int resId39       = 15;
    public static final int resId40       = 6;
    public static final int resId41       = 1;
    public static final int resId42       = 5;
    /**
     * 59 follows directly after 56 in this sequence of rising positions. No constant here holds 57
     * or 58, but an array long enough for 59 still has elements at those positions.
     */
    public static final int resId43       = 59;
    public static final int resId44       = 3;
    public static final int resId45       = 16;
    public static final int resId46       = 7;
    public static final int resId47       = 2;
    public static final int resId48       = 6;
    public static final int resId49       = 60;
    public static final int resId50       = 4;
    public static final int resId51       = 17;
    public static final int resId52       = 8;
    /**
     * Another zero position; a constant with value 0 stays valid as long as its array is
     * non-empty, whatever is added to or removed from later slots.
     */
    public static final int resId53       = 0;
    public static final int resId54       = 3;
    public static final int resId55       = 7;
    public static final int resId56       = 61;
    public static final int resId57       = 5;
    public static final int resId58       = 18;
    public static final int resId59       = 9;
    public static final int resId60       = 1;
    public static final int resId61       = 4;
    public static final int resId62       = 8;
    public static final int resId63       = 62;
    public static final int resId64       = 6;
    public static final int resId65       = 19;
    public static final int resId66       = 0;
    public static final int resId67       = 2;
    public static final int resId68       = 5;
    public static final int resId69       = 9;
    public static final int resId70       = 63;
    public static final int resId71       = 7;
    public static final int resId72       = 20;
    public static final int resId73       = 2;
    public static final int resId74       = 0;
    public static final int resId75       = 3;
    public static final int resId76       = 6;
    public static final int resId77       = 10;
    public static final int resId78       = 64;
    public static final int resId79       = 8;
    public static final int resId80       = 21;
    public static final int resId81       = 3;
    public static final int resId82       = 1;
    public static final int resId83       = 4;
    public static final int resId84       = 7;
    public static final int resId85       = 11;
    public static final int resId86       = 65;
    public static final int resId87       = 9;
    public static final int resId88       = 22;
    public static final int resId89       = 4;
    public static final int resId90       = 2;
    public static final int resId91       = 5;
    public static final int resId92       = 8;
    public static final int resId93       = 12;
    /**
     * 66 is the highest position among these constants, so the array it reads must have at least
     * 67 elements. attrIds125 has exactly 67, ending at index 66; arrays of one to thirty
     * elements, such as attrIds2 or attrIds1, would throw.
     */
    public static final int resId94       = 66;
    public static final int resId95       = 10;
    public static final int resId96       = 23;
    public static final int resId97       = 5;
    public static final int resId98       = 3;
    public static final int resId99       = 6;
    public static final int resId100      = 9;
    public static final int resId101      = 13;
    public static final int resId102      = 11;
    public static final int resId103      = 24;
    public static final int resId104      = 0;
    public static final int resId105      = 4;
    public static final int resId106      = 7;
    public static final int resId107      = 14;
    /**
     * Zero again. Constants with small values such as 0, 1 and 2 are valid for almost any array
     * below, so an index paired with the wrong array often returns a plausible but wrong id rather
     * than failing.
     */
    public static final int resId108      = 0;
    public static final int resId109      = 25;
    public static final int resId110      = 0;
    public static final int resId111      = 1;
    public static final int resId112      = 5;
    public static final int resId113      = 8;
    public static final int resId114      = 15;
    public static final int resId115      = 1;
    public static final int resId116      = 26;
    public static final int resId117      = 1;
    public static final int resId118      = 2;
    public static final int resId119      = 6;
    public static final int resId120      = 9;
    public static final int resId121      = 16;
    public static final int resId122      = 2;
    public static final int resId123      = 0;
    public static final int resId124      = 27;
    public static final int resId125      = 7;
    public static final int resId126      = 10;
    public static final int resId127      = 17;
    public static final int resId128      = 1;
    public static final int resId129      = 28;
    public static final int resId130      = 0;
    public static final int resId131      = 0;
    /**
     * From around resId120 onward, the positions settle mostly between 0 and 40, which fits
     * mid-sized arrays. For a 13-element array such as attrIds25, any value of 13 or more here
     * would be out of range.
     */
    public static final int resId132      = 11;
    public static final int resId133      = 11;
    public static final int resId134      = 0;
    public static final int resId135      = 18;
    public static final int resId136      = 2;
    public static final int resId137      = 29;
    public static final int resId138      = 1;
    public static final int resId139      = 1;
    /**
     * resId140 and resId141 both hold 12, just as resId132 and resId133 both hold 11. Consecutive
     * equal values still point into different arrays, so merging them into one constant would tie
     * two unrelated lookups together.
     */
    public static final int resId140      = 12;
    public static final int resId141      = 12;
    public static final int resId142      = 1;
    public static final int resId143      = 19;
    public static final int resId144      = 3;
    public static final int resId145      = 30;
    public static final int resId146      = 2;
    public static final int resId147      = 2;
    public static final int resId148      = 13;
    public static final int resId149      = 2;
    public static final int resId150      = 20;
    public static final int resId151      = 4;
    public static final int resId152      = 31;
    public static final int resId153      = 3;
    public static final int resId154      = 3;
    public static final int resId155      = 0;
    public static final int resId156      = 14;
    public static final int resId157      = 3;
    public static final int resId158      = 21;
    public static final int resId159      = 5;
    public static final int resId160      = 32;
    public static final int resId161      = 4;
    public static final int resId162      = 4;
    public static final int resId163      = 1;
    public static final int resId164      = 15;
    public static final int resId165      = 4;
    public static final int resId166      = 22;
    public static final int resId167      = 6;
    public static final int resId168      = 33;
    public static final int resId169      = 5;
    public static final int resId170      = 5;
    public static final int resId171      = 2;
    public static final int resId172      = 16;
    public static final int resId173      = 5;
    public static final int resId174      = 23;
    public static final int resId175      = 7;
    public static final int resId176      = 34;
    public static final int resId177      = 6;
    public static final int resId178      = 6;
    public static final int resId179      = 17;
    public static final int resId180      = 6;
    public static final int resId181      = 24;
    public static final int resId182      = 8;
    public static final int resId183      = 35;
    public static final int resId184      = 7;
    public static final int resId185      = 7;
    public static final int resId186      = 18;
    public static final int resId187      = 7;
    public static final int resId188      = 25;
    public static final int resId189      = 9;
    public static final int resId190      = 36;
    /**
     * 15 is only valid for arrays of 16 or more elements. attrIds123 has exactly 16, so 15 would
     * select its last entry, 2130969980.
     */
    public static final int resId191      = 15;
    public static final int resId192      = 8;
    public static final int resId193      = 0;
    public static final int resId194      = 19;
    public static final int resId195      = 26;
    public static final int resId196      = 10;
    public static final int resId197      = 37;
    public static final int resId198      = 16;
    public static final int resId199      = 9;
    public static final int resId200      = 1;
    public static final int resId201      = 20;
    public static final int resId202      = 27;
    public static final int resId203      = 11;
    /**
     * 39 needs an array of at least 40 elements, which rules out many of the shorter ones below,
     * such as attrIds17 with 22 elements or attrIds25 with 13.
     */
    public static final int resId204      = 39;
    public static final int resId205      = 17;
    public static final int resId206      = 10;
    public static final int resId207      = 21;
    public static final int resId208      = 28;
    public static final int resId209      = 12;
    public static final int resId210      = 40;
    public static final int resId211      = 18;
    public static final int resId212      = 11;
    public static final int resId213      = 0;
    public static final int resId214      = 22;
    public static final int resId215      = 29;
    public static final int resId216      = 13;
    public static final int resId217      = 41;
    public static final int resId218      = 19;
    public static final int resId219      = 12;
    public static final int resId220      = 1;
    public static final int resId221      = 23;
    public static final int resId222      = 30;
    public static final int resId223      = 14;
    public static final int resId224      = 22;
    public static final int resId225      = 13;
    public static final int resId226      = 24;
    public static final int resId227      = 31;
    public static final int resId228      = 15;
    public static final int resId229      = 0;
    public static final int resId230      = 23;
    public static final int resId231      = 14;
    public static final int resId232      = 0;
    public static final int resId233      = 25;
    public static final int resId234      = 32;
    public static final int resId235      = 16;
    public static final int resId236      = 1;
    public static final int resId237      = 15;
    public static final int resId238      = 1;
    public static final int resId239      = 26;
    public static final int resId240      = 33;
    public static final int resId241      = 0;
    public static final int resId242      = 17;
    public static final int resId243      = 2;
    /**
     * The constants in this region alternate between small values (0 to 3) and ones in the 20s and
     * 30s, matching a pattern of short and long arrays; a constant's neighbours give no hint of
     * its array's length.
     */
    public static final int resId244      = 0;
    public static final int resId245      = 16;
    public static final int resId246      = 2;
    public static final int resId247      = 27;
    public static final int resId248      = 34;
    public static final int resId249      = 1;
    public static final int resId250      = 18;
    public static final int resId251      = 3;
    public static final int resId252      = 19;
    public static final int resId253      = 30;
    public static final int resId254      = 35;
    public static final int resId255      = 2;
    public static final int resId256      = 19;
    public static final int resId257      = 4;
    public static final int resId258      = 0;
    public static final int resId259      = 20;
    public static final int resId260      = 0;
    public static final int resId261      = 31;
    public static final int resId262      = 0;
    public static final int resId263      = 36;
    public static final int resId264      = 3;
    public static final int resId265      = 20;
    public static final int resId266      = 5;
    public static final int resId267      = 1;
    public static final int resId268      = 1;
    public static final int resId269      = 32;
    public static final int resId270      = 1;
    public static final int resId271      = 37;
    public static final int resId272      = 4;
    public static final int resId273      = 6;
    public static final int resId274      = 0;
    public static final int resId275      = 2;
    public static final int resId276      = 33;
    public static final int resId277      = 2;
    public static final int resId278      = 38;
    public static final int resId279      = 5;
    public static final int resId280      = 1;
    public static final int resId281      = 34;
    public static final int resId282      = 3;
    public static final int resId283      = 39;
    public static final int resId284      = 6;
    public static final int resId285      = 3;
    public static final int resId286      = 2;
    public static final int resId287      = 4;
    public static final int resId288      = 40;
    public static final int resId289      = 7;
    public static final int resId290      = 0;
    public static final int resId291      = 0;
    public static final int resId292      = 0;
    public static final int resId293      = 5;
    public static final int resId294      = 41;
    public static final int resId295      = 0;
    /**
     * 42 is in range only for arrays of 43 or more elements; for attrIds63, whose 76 entries run
     * from 0 to 75, it would fall well inside the array.
     */
    public static final int resId296      = 1;
    public static final int resId297      = 1;
    public static final int resId298      = 1;
    public static final int resId299      = 1;
    public static final int resId300      = 6;
    public static final int resId301      = 42;
    public static final int resId302      = 1;
    public static final int resId303      = 2;
    public static final int resId304      = 2;
    public static final int resId305      = 2;
    public static final int resId306      = 7;
    public static final int resId307      = 43;
    public static final int resId308      = 0;
    public static final int resId309      = 2;
    public static final int resId310      = 0;
    public static final int resId311      = 3;
    public static final int resId312      = 3;
    public static final int resId313      = 8;
    public static final int resId314      = 44;
    public static final int resId315      = 1;
    public static final int resId316      = 3;
    public static final int resId317      = 1;
    public static final int resId318      = 4;
    public static final int resId319      = 4;
    public static final int resId320      = 9;
    public static final int resId321      = 45;
    public static final int resId322      = 2;
    public static final int resId323      = 4;
    public static final int resId324      = 2;
    public static final int resId325      = 6;
    public static final int resId326      = 0;
    public static final int resId327      = 10;
    public static final int resId328      = 46;
    public static final int resId329      = 5;
    public static final int resId330      = 7;
    /**
     * 14 is shared with resId107 and resId223; as elsewhere, repeated numbers are independent
     * positions in separate arrays.
     */
    public static final int resId331      = 12;
    public static final int resId332      = 47;
    public static final int resId333      = 6;
    public static final int resId334      = 8;
    public static final int resId335      = 14;
    /**
     * Last of the position constants; the id arrays start on the next line. Positions here stay
     * between 0 and 66, while array elements are eight- or ten-digit ids, so passing an id where a
     * position is expected fails at once as an out-of-range index.
     */
    public static final int resId336      = 48;
    /**
     * Holds 29 ids, so valid positions are 0 to 28. Ids are listed in ascending order. Inserting a
     * value in the middle moves each later id up by one slot, so any position constant that
     * pointed past that spot would then read a different id; 2130969041, for example, is at index
     * 12 here.
     */
    public static final int[] attrIds1    = {2130968664, 2130968671, 2130968672, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968960, 2130969002, 2130969003, 2130969041, 2130969229, 2130969236, 2130969245, 2130969246, 2130969251, 2130969277, 2130969304, 2130969437, 2130969543, 2130969638, 2130969660, 2130969661, 2130969871, 2130969875, 2130970025, 2130970038};
    /**
     * A single element, so only position 0 is valid. The same value 16842931 is also the first
     * element of attrIds40, attrIds65 and attrIds96, so position 0 gives the same id in those four
     * arrays.
     */
    public static final int[] attrIds2    = {16842931};
    /**
     * final fixes only this field's reference, not the contents: any class can still assign
     * attrIds3[0], and because every reader shares this one array object, such a write would
     * change what later lookups see. The same holds for every array field below.
     */
    public static final int[] attrIds3    = {16843071};
    /**
     * Empty array: its length is 0, a loop over it runs no iterations, and any index, including 0,
     * throws ArrayIndexOutOfBoundsException. It is still a real, non-null object, so reading
     * length needs no null check.
     */
    public static final int[] attrIds4    = {};
    /**
     * Shares its first two ids with attrIds1 at the same positions 0 and 1, but the positions
     * differ after that. 2130969229 is at index 3 here but index 13 in attrIds1, and 2130970038 is
     * at index 5 here but index 28 there, so a position taken from one array cannot be reused for
     * the other.
     */
    public static final int[] attrIds5    = {2130968664, 2130968671, 2130968839, 2130969229, 2130969875, 2130970038};
    public static final int[] attrIds6    = {2130969069, 2130969285};
    /**
     * Mixes the two ranges of ids in one array, with the smaller value 16842994 at index 0, ahead
     * of seven larger ids at indices 1 to 7.
     */
    public static final int[] attrIds7    = {16842994, 2130968740, 2130968741, 2130969425, 2130969426, 2130969539, 2130969781, 2130969789};
    /**
     * Holds the same six values, in the same order, as attrIds116. Any position reads the same id
     * from both, but they are separate array objects, so writing to one leaves the other
     * unchanged.
     */
    public static final int[] attrIds8    = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 sits at index 1 here but at index 0 in both attrIds10 and attrIds117, so its
     * position depends on which array is being read.
     */
    public static final int[] attrIds9    = {16842960, 16843161};
    public static final int[] attrIds10   = {16843161, 16843849, 16843850, 16843851};
    /**
     * Three smaller ids come first, so 2130969041, the first of the larger ones, lands at index 3
     * here, compared with index 12 in attrIds1.
     */
    public static final int[] attrIds11   = {16842964, 16843919, 16844096, 2130969041, 2130969070, 2130969415, 2130969416, 2130969861};
    public static final int[] attrIds12   = {2130969855, 2130969856, 2130969858, 2130969859};
    public static final int[] attrIds13   = {2130969407, 2130969408, 2130969409};
    public static final int[] attrIds14   = {16843033, 2130969846, 2130970023, 2130970024};
    public static final int[] attrIds15   = {16843074, 2130970019, 2130970020, 2130970021};
    public static final int[] attrIds16   = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Has 22 elements and ends with the same four ids that end attrIds123. In this array
     * 2130969153 is at index 16; in attrIds123 it is at index 12, because that array has twelve
     * smaller ids in front of it instead of sixteen.
     */
    public static final int[] attrIds17   = {16842804, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130969019, 2130969020, 2130969021, 2130969022, 2130969024, 2130969025, 2130969026, 2130969027, 2130969045, 2130969118, 2130969153, 2130969162, 2130969332, 2130969418, 2130969925, 2130969980};
    /**
     * Holds well over a hundred ids, beginning with two smaller values. It is one of the few
     * arrays long enough for positions in the 50s and 60s that shorter arrays cannot take.
     */
    public static final int[] attrIds18   = {16842839, 16842926, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968619, 2130968629, 2130968630, 2130968631, 2130968632, 2130968656, 2130968703, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968743, 2130968744, 2130968782, 2130968792, 2130968853, 2130968854, 2130968855, 2130968857, 2130968858, 2130968859, 2130968860, 2130968877, 2130968879, 2130968890, 2130968931, 2130968992, 2130968997, 2130968998, 2130969005, 2130969010, 2130969031, 2130969032, 2130969036, 2130969037, 2130969039, 2130969245, 2130969265, 2130969421, 2130969422, 2130969423, 2130969424, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969586, 2130969587, 2130969588, 2130969637, 2130969639, 2130969668, 2130969673, 2130969674, 2130969675, 2130969750, 2130969754, 2130969756, 2130969757, 2130969825, 2130969826, 2130969888, 2130969948, 2130969950, 2130969951, 2130969952, 2130969954, 2130969955, 2130969956, 2130969957, 2130969968, 2130969969, 2130970041, 2130970042, 2130970044, 2130970045, 2130970093, 2130970110, 2130970111, 2130970112, 2130970113, 2130970114, 2130970115, 2130970116, 2130970117, 2130970118, 2130970119};
    public static final int[] attrIds19   = {2130968665, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130969248, 2130969249, 2130969488, 2130969550, 2130970091, 2130970092};
    public static final int[] attrIds20   = {16843065, 2130969234, 2130969278, 2130969500, 2130969772, 2130969774, 2130970054, 2130970057, 2130970059};
    public static final int[] attrIds21   = {2130968673, 2130969041, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969237, 2130969542, 2130969579, 2130969581, 2130969582};
    public static final int[] attrIds22   = {16843072, 2130969298};
    /**
     * The seven ids of attrIds57 appear here as one unbroken run starting at index 13. A position
     * p in attrIds57 therefore matches p + 13 here; for example, 2130969585 is at index 6 there
     * and index 19 here.
     */
    public static final int[] attrIds23   = {16843039, 16843040, 16843840, 2130968673, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968696, 2130968697, 2130968698, 2130969169, 2130969445, 2130969446, 2130969447, 2130969579, 2130969581, 2130969582, 2130969585, 2130969765, 2130969768};
    /**
     * One element; its only valid position is 0.
     */
    public static final int[] attrIds24   = {2130968637};
    /**
     * Has 13 elements. Its last five ids also appear in attrIds110, but that array also holds
     * 2130968924 and 2130968927, which this one lacks. As a result 2130968925 is at index 10 here
     * and at index 3 there.
     */
    public static final int[] attrIds25   = {16843071, 16843072, 2130968756, 2130968757, 2130968758, 2130968761, 2130968762, 2130968764, 2130968922, 2130968923, 2130968925, 2130968926, 2130968928};
    public static final int[] attrIds26   = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968785, 2130968786, 2130968790, 2130968791, 2130968793, 2130968794, 2130968795, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968808, 2130968809, 2130968810, 2130968812, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130969058, 2130969235, 2130969252, 2130969257, 2130969720, 2130969765, 2130969768, 2130969777, 2130969970, 2130969985};
    public static final int[] attrIds27   = {2130968784, 2130968804, 2130968805, 2130968806, 2130969762, 2130969790, 2130969792};
    public static final int[] attrIds28   = {2130969279, 2130969281, 2130969282};
    public static final int[] attrIds29   = {2130968828, 2130968831};
    public static final int[] attrIds30   = {2130968829, 2130969476, 2130969763};
    public static final int[] attrIds31   = {2130968844, 2130968845, 2130968846, 2130968929, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969086, 2130969164, 2130969491, 2130969735, 2130969737, 2130969862, 2130970025, 2130970027, 2130970028, 2130970035, 2130970040};
    public static final int[] attrIds32   = {2130969345, 2130969346};
    /**
     * 16843173 at index 0 is also the first element of attrIds55 and the third, at index 2, of
     * attrIds93.
     */
    public static final int[] attrIds33   = {16843173, 16843551, 16844359, 2130968638, 2130969328};
    public static final int[] attrIds34   = {16843015, 2130968738, 2130968745, 2130968746};
    /**
     * A very long array. It closely matches attrIds38, but not position for position: here
     * 16843551 follows 16843072 directly at index 13, while attrIds38 puts 16843189 and 16843190
     * in those slots, moving 16843551 to index 15.
     */
    public static final int[] attrIds35   = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968643, 2130968644, 2130968684, 2130968685, 2130968686, 2130968777, 2130968911, 2130968912, 2130969018, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969222, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969405, 2130969411, 2130969533, 2130969534, 2130969594, 2130969604, 2130969635, 2130969662, 2130969663, 2130969664, 2130970062, 2130970064, 2130970066, 2130970098};
    /**
     * Overlaps heavily with attrIds35 and attrIds38 in its larger ids, but its own run of smaller
     * ids (16842965 to 16842969 and others) pushes the shared ids to other positions, so a
     * position from those arrays does not carry over.
     */
    public static final int[] attrIds36   = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968684, 2130968685, 2130968686, 2130968777, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968908, 2130968911, 2130968912, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969222, 2130969339, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969405, 2130969406, 2130969411};
    public static final int[] attrIds37   = {2130968914, 2130969608};
    /**
     * Besides the two extra ids at indices 13 and 14, this array skips 2130969365 and 2130969388,
     * which attrIds35 holds. So positions in the later part of the two arrays drift further apart
     * with each missing id.
     */
    public static final int[] attrIds38   = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968643, 2130968644, 2130968684, 2130968685, 2130968686, 2130968777, 2130968907, 2130968911, 2130968912, 2130968987, 2130969018, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969222, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969389, 2130969390, 2130969391, 2130969392, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969405, 2130969411, 2130969533, 2130969534, 2130969594, 2130969604, 2130969635, 2130969664, 2130970064, 2130970066};
    public static final int[] attrIds39   = {2130969327, 2130969860};
    public static final int[] attrIds40   = {16842931, 2130969342, 2130969343, 2130969344, 2130969393, 2130969403, 2130969404};
    public static final int[] attrIds41   = {2130968654, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968961, 2130968962, 2130968963, 2130969497};
    public static final int[] attrIds42   = {2130968651, 2130968653, 2130968682, 2130968852, 2130969023, 2130969168, 2130969824, 2130969995};
    /**
     * A single element, 2130969041, at position 0. The same id sits at index 1 in attrIds44, index
     * 3 in attrIds11 and index 12 in attrIds1.
     */
    public static final int[] attrIds43   = {2130969041};
    public static final int[] attrIds44   = {2130968843, 2130969041, 2130969080, 2130969235, 2130969777, 2130969784};
    /**
     * attrIds47 holds only this array's first id, so position 0 reads 2130968688 in both, while
     * position 1 exists only here.
     */
    public static final int[] attrIds45   = {2130968688, 2130968689};
    public static final int[] attrIds46   = {16842766, 2130968673, 2130968674, 2130968702, 2130969041, 2130969058, 2130969093, 2130969094, 2130969100, 2130969101, 2130969102, 2130969104, 2130969108, 2130969109, 2130969110, 2130969235, 2130969250, 2130969490, 2130969659, 2130969720, 2130969765, 2130969768, 2130969777, 2130970082};
    public static final int[] attrIds47   = {2130968688};
    public static final int[] attrIds48   = {2130969315, 2130969419};
    public static final int[] attrIds49   = {2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160};
    public static final int[] attrIds50   = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969152, 2130969161, 2130969162, 2130969163, 2130970071};
    public static final int[] attrIds51   = {16843017, 16843264, 2130969165};
    /**
     * attrIds53 is this array with 16842960 removed, so 16842961 sits at index 2 here but index 1
     * there, while 16842755 stays at index 0 in both.
     */
    public static final int[] attrIds52   = {16842755, 16842960, 16842961};
    public static final int[] attrIds53   = {16842755, 16842961};
    public static final int[] attrIds54   = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrIds55   = {16843173, 16844052};
    public static final int[] attrIds56   = {2130968640, 2130968699, 2130968720, 2130968930, 2130968951, 2130969272, 2130969273, 2130969274, 2130969275, 2130969573, 2130969722, 2130969723, 2130969732, 2130970100};
    public static final int[] attrIds57   = {2130969445, 2130969446, 2130969447, 2130969579, 2130969581, 2130969582, 2130969585};
    /**
     * Has 19 ids, starting with a run of ten smaller ones (16843551 to 16843560). attrIds59 and
     * attrIds61 begin differently, skipping 16843552 and 16843553, so the ids that follow sit two
     * slots earlier in those arrays.
     */
    public static final int[] attrIds58   = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968953, 2130969167, 2130969533, 2130969535, 2130970062, 2130970064, 2130970066};
    /**
     * Has 21 elements, like attrIds61, and the two share their first 16 entries. They differ after
     * that: index 16 holds 2130970102 here but 2130970101 there, so two arrays of equal length do
     * not necessarily read the same id at the same position.
     */
    public static final int[] attrIds59   = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968953, 2130969167, 2130969533, 2130969535, 2130970064, 2130970066, 2130970102, 2130970103, 2130970104, 2130970105, 2130970106};
    public static final int[] attrIds60   = {2130968953, 2130969018, 2130969167, 2130969325, 2130969535, 2130969594, 2130969597, 2130969598, 2130969599, 2130969600, 2130969794, 2130970064};
    /**
     * Its tail, 2130970101 to 2130970105, is shifted down by one from attrIds59's tail of
     * 2130970102 to 2130970106. So 2130970105 is at index 20 here but index 19 in attrIds59.
     */
    public static final int[] attrIds61   = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968953, 2130969167, 2130969533, 2130969535, 2130970064, 2130970066, 2130970101, 2130970102, 2130970103, 2130970104, 2130970105};
    public static final int[] attrIds62   = {2130969167, 2130969535, 2130969536, 2130969537, 2130969554, 2130969556, 2130969557, 2130970068, 2130970069, 2130970070, 2130970095, 2130970096, 2130970097};
    /**
     * Has 76 elements, positions 0 to 75, so it can take any position constant above, including
     * the largest, 66. 16842948 at index 0 is also index 0 of attrIds35, attrIds36 and attrIds38.
     */
    public static final int[] attrIds63   = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968684, 2130968685, 2130968686, 2130968777, 2130968911, 2130968912, 2130969222, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969405, 2130969411, 2130969489, 2130969493, 2130969499, 2130969503};
    public static final int[] attrIds64   = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969003, 2130969008, 2130969494, 2130969775};
    public static final int[] attrIds65   = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrIds66   = {2130969276, 2130969280};
    public static final int[] attrIds67   = {16843436, 16843437};
    public static final int[] attrIds68   = {2130968666, 2130968667, 2130968668, 2130968669};
    public static final int[] attrIds69   = {2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453};
    /**
     * 16843296 at index 0 here is at index 2 in attrIds108, behind two smaller ids.
     */
    public static final int[] attrIds70   = {16843296, 2130969787, 2130969788};
    public static final int[] attrIds71   = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968673, 2130968674, 2130968939, 2130969041, 2130969251, 2130969253, 2130969254, 2130969255, 2130969258, 2130969259, 2130969720, 2130969765, 2130969768, 2130969863, 2130969864};
    public static final int[] attrIds72   = {2130968783, 2130969762, 2130969792};
    public static final int[] attrIds73   = {16843277, 2130968965, 2130968966, 2130968967, 2130968968, 2130969549, 2130969670, 2130970120, 2130970121, 2130970122};
    public static final int[] attrIds74   = {16843191, 16843192, 16843193, 16843194, 2130969296, 2130969308, 2130969309, 2130969316, 2130969317, 2130969321};
    public static final int[] attrIds75   = {16843237, 2130968760, 2130968785, 2130968787, 2130968788, 2130968789, 2130968790, 2130969720, 2130969765, 2130969768, 2130969857, 2130969863, 2130969864};
    /**
     * 2130970084 is at index 2 here, index 1 in attrIds78 and index 0 in attrIds120. The middle id
     * 2130968776 is only here, and removing it would move the last id down one slot.
     */
    public static final int[] attrIds76   = {2130968745, 2130968776, 2130970084};
    public static final int[] attrIds77   = {2130969004, 2130969006, 2130969007, 2130969009, 2130969333};
    public static final int[] attrIds78   = {2130968745, 2130970084};
    /**
     * These two ids also sit side by side, in this order, inside attrIds23, attrIds46, attrIds71,
     * attrIds75, attrIds110 and attrIds125. Each of those arrays has its own offset, so a position
     * for this pair must come from the array actually read.
     */
    public static final int[] attrIds79   = {2130969765, 2130969768};
    /**
     * attrIds81 differs from this array only at index 0 (16842804 instead of 16843958). Positions
     * 1 and 2 read the same ids from both.
     */
    public static final int[] attrIds80   = {16843958, 16844159, 2130969418};
    public static final int[] attrIds81   = {16842804, 16844159, 2130969418};
    public static final int[] attrIds82   = {2130968830, 2130969326};
    public static final int[] attrIds83   = {2130969438, 2130969440, 2130969542, 2130969872, 2130970026};
    public static final int[] attrIds84   = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Starts with two smaller ids before 16842960, so that id is at index 2 here but index 1 in
     * attrIds84 and index 0 in attrIds115 and attrIds130.
     */
    public static final int[] attrIds85   = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968593, 2130968613, 2130968615, 2130968639, 2130968915, 2130969258, 2130969259, 2130969553, 2130969773, 2130970047};
    public static final int[] attrIds86   = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969658, 2130969865};
    public static final int[] attrIds87   = {2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509};
    public static final int[] attrIds88   = {2130968643, 2130968644, 2130969018, 2130969532, 2130969534, 2130969594, 2130969662, 2130969663, 2130969664, 2130970064};
    public static final int[] attrIds89   = {2130969555, 2130969558};
    public static final int[] attrIds90   = {2130968647, 2130968952, 2130969339, 2130969510, 2130969533, 2130969778};
    public static final int[] attrIds91   = {2130968973, 2130969340};
    public static final int[] attrIds92   = {2130969921, 2130969922, 2130969923};
    public static final int[] attrIds93   = {16843093, 16843097, 16843173, 2130969444, 2130969765};
    public static final int[] attrIds94   = {2130968673, 2130969041, 2130969294, 2130969295, 2130969300, 2130969301, 2130969305, 2130969306, 2130969307, 2130969319, 2130969320, 2130969321, 2130969331, 2130969495};
    public static final int[] attrIds95   = {2130969225, 2130969303, 2130969496, 2130969579, 2130969585};
    public static final int[] attrIds96   = {16842931, 16842964, 16842973, 16843039, 2130968705, 2130969006, 2130969007, 2130969029, 2130969041, 2130969225, 2130969295, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969318, 2130969321, 2130969322, 2130969495, 2130969765, 2130969768, 2130969866, 2130969867, 2130969868, 2130969869, 2130970048};
    public static final int[] attrIds97   = {2130968827, 2130969920};
    public static final int[] attrIds98   = {2130968655, 2130969015, 2130969016, 2130969017, 2130969417, 2130969485, 2130969492, 2130969538, 2130969547, 2130969560, 2130969721, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130970049, 2130970050, 2130970051};
    public static final int[] attrIds99   = {16843126, 16843465, 2130969572};
    /**
     * A single element; only position 0 is valid.
     */
    public static final int[] attrIds100  = {2130969854};
    public static final int[] attrIds101  = {16842972, 16843551, 2130969381, 2130969533, 2130970098};
    public static final int[] attrIds102  = {2130969476};
    public static final int[] attrIds103  = {2130969501, 2130970088};
    public static final int[] attrIds104  = {2130969578, 2130969584};
    /**
     * 16842948 at index 0 matches index 0 of attrIds35, attrIds63 and attrIds134. The larger ids
     * begin at index 3.
     */
    public static final int[] attrIds105  = {16842948, 16842987, 16842993, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969341, 2130969716, 2130969823, 2130969847};
    public static final int[] attrIds106  = {2130969287};
    public static final int[] attrIds107  = {2130968695};
    public static final int[] attrIds108  = {16842970, 16843039, 16843296, 16843364, 2130968832, 2130968906, 2130968974, 2130969170, 2130969260, 2130969338, 2130969665, 2130969666, 2130969743, 2130969744, 2130969870, 2130969879, 2130970099};
    public static final int[] attrIds109  = {2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944};
    public static final int[] attrIds110  = {2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130969765, 2130969768, 2130969863, 2130969864};
    /**
     * Mixes five smaller ids with seventeen larger ones, 22 in all. In ascending order the smaller
     * ids take positions 0 to 4, so the first larger id, 2130969223, is at index 5.
     */
    public static final int[] attrIds111  = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969223, 2130969224, 2130969329, 2130969330, 2130969996, 2130969998, 2130970001, 2130970007, 2130970008, 2130970016, 2130970017, 2130970018, 2130970022, 2130970054, 2130970055, 2130970056, 2130970058};
    public static final int[] attrIds112  = {2130969798, 2130969799, 2130969800};
    public static final int[] attrIds113  = {16843039, 2130968614, 2130968645, 2130968670, 2130968673, 2130968674, 2130969041, 2130969486};
    public static final int[] attrIds114  = {16842930, 16843126, 16843131, 16843362, 2130969638};
    /**
     * 16842960 comes first, at index 0; 2130968913 at index 1 is also the first element of
     * attrIds131.
     */
    public static final int[] attrIds115  = {16842960, 2130968913};
    public static final int[] attrIds116  = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrIds117  = {16843161};
    public static final int[] attrIds118  = {2130968980};
    public static final int[] attrIds119  = {16843044, 16843045, 16843074, 2130969780, 2130969827, 2130969884, 2130969885, 2130969889, 2130970009, 2130970010, 2130970011, 2130970053, 2130970060, 2130970061};
    public static final int[] attrIds120  = {2130970084};
    public static final int[] attrIds121  = {16842754, 16842994, 16843087};
    /**
     * Has 26 ids that are mostly consecutive, with gaps after 2130969913 and 2130969915. A gap in
     * the numbers is not an empty slot: the array has no holes, so index 22 holds 2130969915 and
     * index 23 holds 2130969917.
     */
    public static final int[] attrIds122  = {2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969915, 2130969917, 2130969918, 2130969919};
    /**
     * Has 16 elements: twelve smaller ids at indices 0 to 11, then four larger ones at 12 to 15
     * that are also found in attrIds17 at different positions.
     */
    public static final int[] attrIds123  = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969153, 2130969162, 2130969925, 2130969980};
    public static final int[] attrIds124  = {2130969975};
    /**
     * Has exactly 67 elements, so its highest valid position is 66, the largest value among the
     * position constants. Adding or removing an id before the end moves that last slot.
     */
    public static final int[] attrIds125  = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969067, 2130969068, 2130969071, 2130969230, 2130969231, 2130969232, 2130969233, 2130969241, 2130969242, 2130969243, 2130969244, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969605, 2130969606, 2130969607, 2130969655, 2130969656, 2130969657, 2130969765, 2130969768, 2130969849, 2130969850, 2130969851, 2130969852, 2130969853, 2130969876, 2130969877, 2130969878};
    public static final int[] attrIds126  = {16842804, 2130969056, 2130969057};
    /**
     * Shares 2130968916 to 2130968921 with attrIds1. Here the run starts at index 5, after five
     * other ids; in attrIds1 it starts at index 3.
     */
    public static final int[] attrIds127  = {16842927, 16843072, 2130968739, 2130968841, 2130968842, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130969437, 2130969439, 2130969487, 2130969495, 2130969540, 2130969541, 2130969638, 2130969871, 2130969873, 2130969874, 2130970025, 2130970029, 2130970030, 2130970031, 2130970032, 2130970033, 2130970034, 2130970036, 2130970037};
    public static final int[] attrIds128  = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968673};
    /**
     * Twelve ids: eleven consecutive smaller ones (16843552 to 16843560, then 16843770 and
     * 16843840) at indices 0 to 10, and one larger id at index 11.
     */
    public static final int[] attrIds129  = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970062};
    public static final int[] attrIds130  = {16842960, 2130968662, 2130968909, 2130968910, 2130969034, 2130969340, 2130969530, 2130969594, 2130969848, 2130970063, 2130970065};
    public static final int[] attrIds131  = {2130968913, 2130969704, 2130969705, 2130969706, 2130969707};
    public static final int[] attrIds132  = {16842752, 16842970, 2130969580, 2130969583, 2130969993};
    public static final int[] attrIds133  = {16842964, 2130968673, 2130968674};
    /**
     * A single element, so only position 0 is valid. The same id is index 0 of attrIds35,
     * attrIds36, attrIds38, attrIds63 and attrIds105.
     */
    public static final int[] attrIds134  = {16842948};
    /**
     * The last array: three ids at positions 0 to 2. 16842960 at index 0 is shared with other
     * arrays above at different positions, for example index 1 in attrIds35 and attrIds52.
     */
    public static final int[] attrIds135  = {16842960, 16842994, 16842995};
}
