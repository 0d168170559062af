package com.valsaren.components.units;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for representing formatted value with units. For example, "13" and "km/h".
 */
public final class ValueWithUnits implements Parcelable
{
    /**
     * Required by Parcelable for rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<ValueWithUnits> CREATOR = new Parcelable.Creator<ValueWithUnits>()
    {
        @Override
        public ValueWithUnits createFromParcel(Parcel source)
        {
            return new ValueWithUnits(source);
        }

        @Override
        public ValueWithUnits[] newArray(int size)
        {
            return new ValueWithUnits[size];
        }
    };

    private String value;
    private int units;
    private float numberValue;
    private int numberUnits;

    /**
     * Creates instance of {@code ValueWithUnits}.
     */
    public ValueWithUnits()
    {
        // -1 marks number fields that have not been set yet.
        value = "";
        units = -1;
        numberValue = -1;
        numberUnits = -1;
    }

    /**
     * Creates instance of {@code ValueWithUnits}.
     *
     * @param value String representation of a value.
     * @param units Units code.
     */
    public ValueWithUnits(String value, int units)
    {
        // numberValue and numberUnits stay at 0 here, not at -1 as with the default constructor.
        this.value = value;
        this.units = units;
    }

    /**
     * Reads in the same order writeToParcel writes. numberValue and numberUnits are not parcelled,
     * so they come back as 0.
     */
    protected ValueWithUnits(Parcel in)
    {
        this.value = in.readString();
        this.units = in.readInt();
    }

    /**
     * Returns formatted value of the representation.
     * The method does not convert or round value, it simply returns previously set value.
     *
     * @return Formatted value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns value units.
     *
     * @return Units code.
     */
    public int getUnits()
    {
        return units;
    }

    /**
     * Sets value as string representation.
     *
     * @param value Units value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Sets units code.
     *
     * @param units Units.
     */
    public void setUnits(int units)
    {
        this.units = units;
    }

    /**
     * Returns the value as a number in maximum precision.
     *
     * @return The value; -1 for an instance created by the default constructor until it is set.
     */
    public float getNumberValue()
    {
        return numberValue;
    }

    /**
     * Returns units of the number value.
     *
     * @return Units code; -1 for an instance created by the default constructor until it is set.
     */
    public int getNumberUnits()
    {
        return numberUnits;
    }

    /**
     * Sets numberValue with the value in maximum precision.
     *
     * @param value Value.
     */
    public void setNumberValue(float value)
    {
        this.numberValue = value;
    }

    /**
     * Sets numberUnits with units of the number value.
     *
     * @param units Value.
     */
    public void setNumberUnits(int units)
    {
        this.numberUnits = units;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only value and units are written. Any field added here must also be read in the same
        // order in the Parcel constructor.
        dest.writeString(this.value);
        dest.writeInt(this.units);
    }
}
