/*
 * Turns raw Object[] results into SimStruct values or readable text, and prints response arrays to
 * standard output. The static converters work alone and hold no state. printResponseObject is an
 * instance method. It checks the runtime array type of each element and uses the isString helper
 * to choose how to print it.
 */
package com.pelnotra.tooladapter.jmbridge.util;

/**
 * Conversion class for data in the ToolAdapter
 */
public class Converter {
    /**
     * Chooses the SimStruct constructor by array length. Each of the first one to three elements
     * is cast to double[], so any other element type throws ClassCastException. An empty array, or
     * one with more than three elements, gives SimStruct(null, null, null).
     */
    public static SimStruct convertToSimStruct(Object[] simStruct) {
        SimStruct result = null;
        switch(simStruct.length){
            case 1:
                result = new SimStruct((double[]) simStruct[0]);
                break;
            case 2:
                result = new SimStruct((double[]) simStruct[0], (double[]) simStruct[1]);
                break;
            case 3:
                result = new SimStruct((double[]) simStruct[0], (double[]) simStruct[1], (double[]) simStruct[2]);
                break;
            default:
                result = new SimStruct(null, null, null);
                break;
        }
        return result;
    }

    /**
     * Returns only the first element's text. An empty array throws ArrayIndexOutOfBoundsException,
     * and a null array or null first element throws NullPointerException.
     */
    public static String convertToString(Object[] resultSet){
        return resultSet[0].toString();
    }

    /**
     * Writes t, x and y under their labels, with a space after each value. For example, t = {0.0,
     * 1.0} gives "t: \n0.0 1.0 " before the "\nx: \n" section.
     */
    public static String convertToString(SimStruct structs){
        String result = new String();
        double[] t = structs.getT();
        result = result.concat("t: \n");
        for(int i = 0; i < t.length; i++){
            result = result.concat(Double.toString(t[i]) + " ");
        }

        double[] x = structs.getX();
        result = result.concat("\nx: \n");
        for(int i = 0; i < x.length; i++){
            result = result.concat(Double.toString(x[i]) + " ");
        }

        double[] y = structs.getY();
        result = result.concat("\ny: \n");
        for(int i = 0; i < y.length; i++){
            result = result.concat(Double.toString(y[i]) + " ");
        }

        return result;
    }

    /**
     * Puts a space after every value, so {1.0, 2.5} gives "1.0 2.5 " and an empty array gives "".
     */
    public static String convertToString(double[] x){
        String result = new String();
        for (int i = 0; i < x.length; i++){
            result = result.concat(Double.toString(x[i]) + " ");
        }

        return result;
    }

    /**
     * Prints the command and the response between dashed lines. A null or empty response prints a
     * marker, and a String[] response prints only its first element. Any other response is handled
     * element by element, according to each element's array type.
     */
    public void printResponseObject(String command, Object[] rs)
    {
        System.out.println("\n---------------------------------------------------------------------------------------------------------------");
        System.out.println("command: "+command);
        if (rs == null || rs.length == 0){
            System.out.println("--> empty response");
        } else if (isString(rs)){
            System.out.println("--> "+rs[0].toString());
        } else {

            for (int i=0;i<rs.length;i++)
            {
                Object element = rs[i];
                // The type test relies on the default array toString, which starts with "[D" for
                // double[], "[Ljava.lang.Object" for Object[] and "[I" for int[]. An element of
                // any other type prints nothing.
                if (element.toString().startsWith("[D"))
                {
                    double[] numbers = (double[]) rs[i];
                    for (int j=0;j<numbers.length;j++)
                    {
                        System.out.println("--> "+numbers[j]);
                    }
                } else if (element.toString().startsWith("[Ljava.lang.Object")) {
                    Object[] entries = (Object[]) rs[i];
                    for (int k = 0; k < entries.length; k++) {
                        // Each entry is cast to Object[], so an entry that is not an array throws
                        // ClassCastException out of this method.
                        Object[] entry = (Object[]) entries[k];
                        if (isString(entry)){
                            for (int l=0;l<entry.length;l++)
                            {
                                System.out.println("--> "+entry[l].toString());
                            }
                        } else {
                            try {
                                for (int m = 0; m < entry.length; m++) {
                                    System.out.println("\n");
                                    // Items whose text starts with "[" (nested arrays) are
                                    // skipped, and an item that fails, such as a null, is passed
                                    // over silently. A failure at this level, such as a member
                                    // that is not an Object[], prints "end" and drops the rest of
                                    // the entry.
                                    Object[] items = (Object[]) entry[m];
                                    for (int n = 0; n < items.length; n++) {
                                        try {
                                            if (!items[n].toString().startsWith("[")) {
                                                System.out.println("--> " + items[n].toString());
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                System.out.println("end");
                            }
                        }
                    }
                }
                else if (element.toString().startsWith("[I"))
                {
                    int[] numbers = (int[]) rs[i];
                    for (int j=0;j<numbers.length;j++)
                    {
                        System.out.println("--> "+numbers[j]);
                    }
                }
            }
        }
        System.out.println("---------------------------------------------------------------------------------------------------------------\n");
    }


    /**
     * Returns true only when the runtime array type is String[]. For any other array, including
     * one with a single element, every path ends in false.
     */
    private static boolean isString(Object[] objects) {
        if (objects.toString().startsWith("[Ljava.lang.String")){
            return true;
        } else {
            if (objects.length == 1){
                try{
                    objects[0].toString();
                } catch (Exception exc){
                    return false;
                }
            }
        }
        return false;
    }
}
