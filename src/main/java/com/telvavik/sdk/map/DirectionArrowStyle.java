package com.telvavik.sdk.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Direction Arrow Style describes arrow style parameters for GPS position and direction representing.
 */
public final class DirectionArrowStyle implements Parcelable
{
    /**
     * Colors are mutable through the setters even though the object is Parcelable.
     */
    private int fillColor;
    private int borderColor;
    private int strokeColor;

    /**
     * Required by Parcelable to recreate instances from a Parcel.
     */
    public static final Creator<DirectionArrowStyle> CREATOR = new Parcelable.Creator<DirectionArrowStyle>()
    {
        @Override
        public DirectionArrowStyle createFromParcel(Parcel in)
        {
            return new DirectionArrowStyle(in);
        }

        @Override
        public DirectionArrowStyle[] newArray(int size)
        {
            return new DirectionArrowStyle[size];
        }
    };

    /**
     * The constructors are package-private, so only code in this package creates instances.
     */
    DirectionArrowStyle(int fillColor, int borderColor, int strokeColor)
    {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.strokeColor = strokeColor;
    }

    /**
     * Reads fill, border, stroke, the same order writeToParcel writes them.
     */
    protected DirectionArrowStyle(Parcel in)
    {
        fillColor = in.readInt();
        borderColor = in.readInt();
        strokeColor = in.readInt();
    }

    /**
     * Leaves all three colors at 0.
     */
    DirectionArrowStyle()
    {
    }

    /**
     * Gets the border color of the arrow representing current direction of GPS position.
     *
     * @return Integer that represents current border color of the arrow.
     */
    public int getBorderColor()
    {
        return borderColor;
    }

    /**
     * Gets the fill color of the arrow representing current direction of GPS position.
     *
     * @return Integer that represents current fill color of the arrow
     */
    public int getFillColor()
    {
        return fillColor;
    }

    /**
     * Gets the stroke color of the arrow representing current direction of GPS position.
     *
     * @return Integer that represents stroke color of the arrow
     */
    public int getStrokeColor()
    {
        return strokeColor;
    }

    /**
     * Sets the border color of the arrow representing current direction of GPS position.
     *
     * @param borderColor Integer that represents new border color of the arrow
     */
    public void setBorderColor(int borderColor)
    {
        this.borderColor = borderColor;
    }

    /**
     * Sets the fill color of the arrow representing current direction of GPS position.
     *
     * @param fillColor Integer that represents new fill color of the arrow
     */
    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
    }

    /**
     * Sets the stroke color of the arrow representing current direction of GPS position.
     *
     * @param strokeColor Integer that represents new stroke color of the arrow
     */
    public void setStrokeColor(int strokeColor)
    {
        this.strokeColor = strokeColor;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must stay fill, border, stroke to match the Parcel constructor.
        dest.writeInt(fillColor);
        dest.writeInt(borderColor);
        dest.writeInt(strokeColor);
    }
}
