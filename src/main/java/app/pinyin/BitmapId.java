/*
 * Lists the keypad indicator images. NineKeyEngine.getBitmapIndex returns the ordinal of one of
 * these constants, so each constant's position is the value callers receive. Several groups are
 * reached by adding an offset to a base constant, so their declaration order must be kept.
 */
package app.pinyin;

public enum BitmapId {
    kIMBitmapClear, kIMBitmapGrid, kIMBitmapGridSmall, kIMBitmapCornerFunc, kIMBitmapCornerFuncSmall, kIMBitmapWait,

    /**
     * Q90 through Q99 must stay consecutive: getBitmapIndex adds the last key digit to the ordinal
     * of kIMBitmapQ90, so a key code ending in 3 yields kIMBitmapQ93.
     */
    kIMBitmapQ90, kIMBitmapQ91, kIMBitmapQ92, kIMBitmapQ93, kIMBitmapQ94,

    kIMBitmapQ95, kIMBitmapQ96, kIMBitmapQ97, kIMBitmapQ98, kIMBitmapQ99,

    kIMBitmapNone, kIMBitmapPunc, kIMBitmapDim, kIMBitmapRelChar, kIMBitmapWaitSmall,

    kIMBitmapQ90Small, kIMBitmapQ91Small, kIMBitmapQ92Small, kIMBitmapQ93Small, kIMBitmapQ94Small,

    kIMBitmapQ95Small, kIMBitmapQ96Small, kIMBitmapQ97Small, kIMBitmapQ98Small, kIMBitmapQ99Small,

    kIMBitmapNoneSmall, kIMBitmapPuncSmall, kIMBitmapDimSmall, kIMBitmapRelCharSmall,

    /**
     * kIMBitmapMiddle is followed by TailA, TailE, TailI, TailO and TailU. getBitmapIndex adds 1
     * to 5 to Middle's ordinal, so +5 lands on kIMBitmapTailU.
     */
    kIMBitmapHead0, kIMBitmapHead1, kIMBitmapMiddle, kIMBitmapTailA, kIMBitmapTailE, kIMBitmapTailI,

    kIMBitmapTailO, kIMBitmapTailU, kIMBitmapTailV, kIMBitmapPYNone, kIMBitmapPYTone, kIMBitmapPYRelChar,

    kIMBitmapHead0Small, kIMBitmapHead1Small, kIMBitmapMiddleSmall, kIMBitmapTailASmall, kIMBitmapTailESmall,

    kIMBitmapTailISmall, kIMBitmapTailOSmall, kIMBitmapTailUSmall, kIMBitmapTailVSmall, kIMBitmapPYNoneSmall, kIMBitmapPYToneSmall,

    kIMBitmapPYRelCharSmall, kIMBitmapCYHead0, kIMBitmapCYHead1, kIMBitmapCYHead2, kIMBitmapCYMiddle, kIMBitmapCYTail1, kIMBitmapCYTail2,

    kIMBitmapCYNone, kIMBitmapCYRelChar, kIMBitmapCYHead0Small, kIMBitmapCYHead1Small, kIMBitmapCYHead2Small,

    kIMBitmapCYMiddleSmall, kIMBitmapCYTail1Small, kIMBitmapCYTail2Small, kIMBitmapCYNoneSmall, kIMBitmapCYRelCharSmall,

    /**
     * kIMBitmapSTIM2 and STIM21 to STIM25 are reached as STIM2 plus a digit from 0 to 5, so these
     * six must stay adjacent.
     */
    kIMBitmapSTIM0, kIMBitmapSTIM1, kIMBitmapSTIM2, kIMBitmapSTIM21, kIMBitmapSTIM22, kIMBitmapSTIM23,

    kIMBitmapSTIM24, kIMBitmapSTIM25, kIMBitmapSTIMNone, kIMBitmapSTIMHardChar1, kIMBitmapSTIMHardChar2,

    kIMBitmapSTIMRelChar, kIMBitmapSTIM0Small, kIMBitmapSTIM1Small, kIMBitmapSTIM2Small, kIMBitmapSTIMNoneSmall,

    kIMBitmapSTIMHardChar1Small, kIMBitmapSTIMHardChar2Small, kIMBitmapSTIMRelCharSmall;
}
