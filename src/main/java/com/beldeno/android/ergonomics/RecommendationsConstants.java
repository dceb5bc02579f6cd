/*
 * Holds the fixed data behind workstation recommendations as parallel arrays, where one
 * recommendation is one index. REC_POSITIONS, CATEGORY_ONE, CATEGORY_TWO, CATEGORY_THREE,
 * REC_CATEGORIES and REC_TITLES each hold 22 entries, one per index. For example, index 13 has key
 * "measurement-2", title "Seat Height" and group "Seat"; its three category texts are the
 * lower-seat advice, the raise-chair advice and "NO ADJUSTMENT NECESSARY". REC_COMPARES and
 * REC_CRITERIA form a separate pair of five entries. The class has no methods, so there is no call
 * order to keep.
 */
package com.beldeno.android.ergonomics;

/**
 * Specific Recommendation Constants
 */
public class RecommendationsConstants {

    /**
     * Keys for the 22 recommendations, in index order. The order follows the titles, not the key
     * numbers, so "evaluation-4" sits at index 1 and "evaluation-2" at index 6. Adding or moving a
     * key means making the same change at the same index in every other 22-entry array; otherwise
     * texts and titles attach to the wrong key. Being final fixes only the array reference, and
     * any caller can still overwrite its elements.
     */
    public static final String[] REC_POSITIONS = new String[]{
            "evaluation-1",
            "evaluation-4",
            "evaluation-3",
            "evaluation-5",
            "evaluation-6",
            "evaluation-7",
            "evaluation-2",
            "evaluation-8",
            "initial-7",
            "initial-12",
            "initial-13",
            "initial-14",
            "initial-15",
            "measurement-2",
            "measurement-4",
            "measurement-5",
            "measurement-6",
            "measurement-8",
            "initial-6",
            "initial-9",
            "initial-10",
            "initial-11"
    };

    /**
     * Five keys, all starting with "measurement-", paired by index with REC_CRITERIA.
     * "measurement-3" appears at both index 1 and index 2. There are as many of them as there are
     * measurement-keyed recommendations at indices 13 through 17 of REC_POSITIONS, but the key
     * numbers are not the same set.
     */
    public static final String[] REC_COMPARES = new String[]{
            "measurement-1",
            "measurement-3",
            "measurement-3",
            "measurement-6",
            "measurement-7",
    };

    /**
     * One integer for each REC_COMPARES entry at the same index: index 3 pairs "measurement-6"
     * with 3, index 4 pairs "measurement-7" with 1, and the first three are 0. Both arrays must
     * keep the same length.
     */
    public static final int[] REC_CRITERIA = new int[]{0, 0, 0, 3, 1};
    /**
     * First candidate advice for each recommendation, aligned with REC_POSITIONS. Indices 2 and 3
     * (Back Support Curve, Arm Support Location) read "NO ADJUSTMENT NECESSARY" here, while
     * CATEGORY_TWO gives advice for them. At indices 13 and 14 this array lowers the seat or
     * keyboard. The last four entries, indices 18 to 21, give general advice for discomfort,
     * multiple devices, long hours and shared workstations. Seat Depth at index 16 has the same
     * text here as in CATEGORY_TWO.
     */
    public static final String[] CATEGORY_ONE = new String[]{
            "ADJUST SEAT PAN TILT TO LEVEL",
            "ADJUST TILT OF BACK TO 90 TO 110 DEGREES. (SITTING STRAIGHT OR SLIGHTLY LEANING BACK)",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "ADJUST ARM SUPPORTS TO ALLOW THE OPERATOR TO REACH THE KEYBOARD WHILE THE ELBOWS " +
                    "ARE ALONGSIDE THE TORSO. IF THIS IS NOT POSSIBLE, CONSIDER REMOVING THE ARM " +
                    "SUPPORTS. REFER TO TAB LABELED 'DO I NEED EXPERT HELP'?",
            "ADJUST THE TILT OF THE KEYBOARD TO ALLOW STRAIGHT WRIST POSITION OR PROVIDE A  WRIST " +
                    "SUPPORT. WRIST SUPPORTS MAY BE SEPARATE OR INCLUDED ON THE KEYBOARD",
            "ENSURE THE KEYBOARD HEIGHT IS LEVEL OR 1 INCH BELOW ELBOW HEIGHT OR PROVIDE A WRIST " +
                    "REST FOR THE KEYBOARD AND/OR MOUSE",
            "ENSURE THE MOUSE SIZE DOES NOT REQUIRE THE OPERATOR TO SQUEEZE OR STRETCH THEIR HAND " +
                    "OR CONSIDER A MOUSE THAT REQUIRES DIFFERENT HAND MOTION, SUCH AS THE ROLLERBALL, " +
                    "ANGLE ADJUSTBLE MOUSE OR MOUSE IN FRONT OF THE KEYBOARD",
            "CONSIDER THE LINE OF VISION MAY BE ANGLED DOWNWARD IF VIEWING THROUGH THE BIFOCALS",
            "PROVIDE A WRITING SURFACE OR ENSURE THE DESK IS DESIGNED WITH A WRITING SURFACE WITHIN " +
                    "14 INCHES FOR FEMALES AND 15.5 INCHES FOR MALE ON THE HAND DOMINANT SIDE",
            "ADJUST THE POSITION OF THE MONITOR SO THAT THE LINE OF VISION IS ABOVE THE CENTER AND BELOW " +
                    "THE TOP OF THE SCREEN. THE OPERATOR SHOULD BE ABLE TO READ THE SCREEN WHILE SITTING " +
                    "BACK IN THEIR CHAIR - BETWEEN 20 TO 40 INCHES FROM THE OPERATOR'S EYES",
            "PROVIDE AN IN-LINE DOCUMENT HOLDER AND PLACE IT BETWEEN THE MONITOR AND KEYBOARD IF ADEQUATE " +
                    "ROOM OR CLOSE TO THE SIDE OF THE MONITOR",
            "PROVIDE A HEADSET.  IF THE OPERATOR IS REQUIRED TO GET UP FROM THE DESK OFTEN, ENSURE THE HEADSET IS A REMOTE TYPE",
            "LOWER SEAT HEIGHT OR PROVIDE A FOOT SUPPORT.  ENSURE THE KEYBOARD, MOUSE AND MONITOR ARE POSITIONED APPROPRIATELY",
            "LOWER THE KEYBOARD TO 1 INCH LOWER OR SAME HEIGHT AS ELBOW HEIGHT. AN ADJUSTABLE DESK OR KEYBOARD TRAY MAY BE REQUIRED",
            "ENSURE THE MOUSE IS ON THE SAME SURFACE AND NEXT TO THE KEYBOARD AND NOT OBSTRUCTED BY THE DESK OR OTHER OBJECT",
            "ADJUST SEAT DEPTH TO 2-3 INCHES FROM  INSIDE OF  KNEE TO EDGE OF CHAIR OR PROVIDE ANOTHER CHAIR",
            "PROVIDE A KEYBOARD WITH WIDTH OF 15 INCHES OR LESS OR PROVIDE A KEYBOARD WITH THE MOUSE INSERTED IN THE KEYBOARD.  THIS OPERATOR SHOULD USE A STRAIGHT (NOT CURVED) KEYBOARD",
            "AS THE OPERATOR IS FEELING DISCOMFORT WHILE WORKING, USE THIS ERGONOMIC TOOL TO HELP REDUCE DISCOMFORT. IF THE DISCOMFORT CONTINUES, CONSIDER SENDING THIS REPORT TO A SPECIALIST OR ERGONOMIST FOR SPECIFIC RECOMMENDATIONS. AN ONSITE MAY BE REQUIRED.",
            "AS THERE ARE MULTIPLE MONITORS, KEYBOARDS AND/OR MOUSE, THIS EVALUATION MAY NOT ADDRESS THE CHALLENGES OF SPACE. IF THE OPERATORS FEELS DISCOMFORT AFTER THIS EVALUATION, CONSIDER SENDING THIS REPORT TO A SPECIALIST OR ERGONOMIST FOR SPECIFIC RECOMMENDATIONS. AN ONSITE MAY BE REQUIRED.",
            "AS THE OPERATOR WORKS FOR PROLONGED PERIODS OF TIME, IT IS IMPORTANT TO TAKE FREQUENT BREAKS. PRACTICE STRETCHING AND ACTIVE BREAKS TO HELP IMPROVE CIRCULATION TO THE MUSCLES.",
            "AS THIS WORKSTATION IS SHARED BY MORE THAN ONE OPERATOR, IT IS IMPORTANT TO ENSURE THE EQUIPMENT IS EASILY ADJUSTABLE. CONSIDER SENDING THIS REPORT TO A SPECIALIST OR ERGONOMIST FOR SPECIFIC RECOMMENDATIONS. AN ONSITE MAY BE REQUIRED."
    };


    /**
     * Second candidate advice, with the same 22-entry alignment. Only indices 2, 3 and 13 through
     * 17 carry advice; all the others read "NO ADJUSTMENT NECESSARY". At 13 and 14 the advice is
     * the opposite of CATEGORY_ONE: raise the chair or keyboard instead of lowering it.
     */
    public static final String[] CATEGORY_TWO = new String[]{
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "RAISE OR LOWER BACK SUPPORT TO MATCH CURVE OF OPERATOR'S BACK.  IF CURVE TO DEEP OR NOT DEEP ENOUGH, PROVIDE ANOTHER BACK SUPPORT",
            "ADJUST THE ARM SUPPORTS SO THAT THEY ARE POSITIONED UNDER THE OPERATOR'S ELBOWS. IF THIS IS NOT POSSIBLE, CONSIDER REMOVING THE ARM SUPPORTS (PROVIDED THE OPERATOR DOES NOT NEED EXPERT HELP",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "RAISE THE CHAIR AND ENSURE KEYBOARD MONITOR MOUSE ARE POSITIONED APPROPRIATELY",
            "RAISE THE KEYBOARD TO 1 INCH BELOW OR SAME HEIGHT AS ELBOW HEIGHT",
            "ENSURE THE MOUSE IS NEXT TO AND ON THE SAME SURFACE AS THE KEYBOARD AND THAT THE MOUSE IS NOT OBSTRUCTED BY THE DESK OR OTHER OBJECT",
            "ADJUST SEAT DEPTH TO 2-3 INCHES FROM  INSIDE OF  KNEE TO EDGE OF CHAIR OR PROVIDE ANOTHER CHAIR",
            "OPERATOR SHOULD CONSIDER A CURVED OR SPLIT KEYBOARD",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY"
    };

    /**
     * Third candidate advice, with the same alignment. Only indices 13 through 17, the five
     * entries whose REC_POSITIONS keys start with "measurement-", hold text, and each is "NO
     * ADJUSTMENT NECESSARY". Every other entry is an empty string.
     */
    public static final String[] CATEGORY_THREE = new String[]{
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "NO ADJUSTMENT NECESSARY",
            "",
            "",
            "",
            ""
    };

    /**
     * Display group for each index, one of five labels: "Seat", "Keyboard & Mouse", "Monitor",
     * "Desk" or "General". A group's entries are not next to each other; "Seat" appears at indices
     * 0 to 4, 13 and 16. Collecting one group therefore means scanning all 22 entries.
     */
    public static final String[] REC_CATEGORIES = new String[]{
            "Seat",                                     // Seat Pan Tilt
            "Seat",                                     // Back Support Tilt
            "Seat",                                     // Back Support Curve
            "Seat",                                     // Arm Support Location
            "Seat",                                     // Arm Support Mobility
            "Keyboard & Mouse",                         // Keyboard Tilt
            "Keyboard & Mouse",                         // Contact Stress
            "Keyboard & Mouse",                         // Mouse Size
            "Monitor",                                  // Bifocals
            "Desk",                                     // Desk Config
            "Monitor",                                  // Position of Monitor
            "Monitor",                                  // Document Holder
            "Monitor",                                  // Headset
            "Seat",                                     // Seat Height
            "Keyboard & Mouse",                         // Keyboard Height
            "Keyboard & Mouse",                         // Mouse Location
            "Seat",                                     // Seat Depth
            "Keyboard & Mouse",                         // Keyboard Width
            "General",                                  // Comfort Level
            "General",                                  // Multiple Devices
            "General",                                  // Hours
            "General"                                   // Multiple Operators
    };

    /**
     * Display title per recommendation, with the same indexing.
     */
    public static final String[] REC_TITLES = new String[]{
            "Seat Pan Tilt",
            "Back Support Tilt",
            "Back Support Curve",
            "Arm Support Location",
            "Arm Support Mobility",
            "Keyboard Tilt",
            "Contact Stress",
            "Mouse Size",
            "Bifocals",
            "Desk Configuration",
            "Position of Monitor",
            "Document Holder",
            "Headset",
            "Seat Height",
            "Keyboard Height",
            "Mouse Location",
            "Seat Depth",
            "Keyboard Width",
            "Comfort Level",
            "Multiple Devices",
            "Hours",
            "Multiple Operators"
    };


}
