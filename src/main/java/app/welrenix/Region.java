package app.welrenix;

public enum Region {

    /**
     * United States of America
     **/
    US,

    /**
     * European Union
     **/
    EU
}
