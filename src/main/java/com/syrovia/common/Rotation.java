/*
 * Lists the four right-angle rotations and exposes each one's degree count through value(), so
 * ValuedEnum lookups match on degrees.
 */
package com.syrovia.common;

public enum Rotation implements ValuedEnum {
    Normal(0),
    Right90(90),
    Rotate180(180),
    Left90(270);

    private final int degrees;

    private Rotation(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public final int value() {
        return degrees;
    }

    /** 将角度（或 1/2/3 表示的 90 度倍数）换算为旋转方向；负角度先换算为等效正角度，非整 90 度的返回 Normal。 */
    public static Rotation fromDegrees(int degrees) {
        // Negative input maps to 360 - |d| % 360. So -90 gives 270 (Left90), while -360 gives 360
        // and falls to the default Normal; 450 reduces to 90 (Right90).
        switch (degrees < 0 ? 360 - (-degrees) % 360 : degrees % 360) {
            case 90:
            case 1:
                return Right90;
            case 180:
            case 2:
                return Rotate180;
            case 270:
            case 3:
                return Left90;
            default:
                return Normal;
        }
    }
}
