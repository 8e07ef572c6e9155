package com.pelnotra.tooladapter.jmbridge.util;

/**
 * Conversion class for data in the ToolAdapter
 */
public class Converter {
    /**
     * Picks the SimStruct constructor by array length: one, two or three elements fill t, then x,
     * then y, in that order. Any other length, including an empty array, yields a SimStruct built
     * from three nulls. Each element used must be a double[], or the cast throws
     * ClassCastException.
     */
    public static SimStruct convertToSimStruct(Object[] simStruct) {
        SimStruct resutl = null;
        switch(simStruct.length){
            case 1:
                double[] t = (double[]) simStruct[0];
                resutl = new SimStruct(t);
                break;
            case 2:
                double[] t1 = (double[]) simStruct[0];
                double[] x = (double[]) simStruct[1];
                resutl = new SimStruct(t1, x);
                break;
            case 3:
                double[] t2 = (double[]) simStruct[0];
                double[] x3 = (double[]) simStruct[1];
                double[] y = (double[]) simStruct[2];
                resutl = new SimStruct(t2, x3, y);
                break;
            default:
                resutl = new SimStruct(null, null, null);
                break;
        }
        return resutl;
    }

    /**
     * Uses only the first element. An empty array throws ArrayIndexOutOfBoundsException and a null
     * first element throws NullPointerException.
     */
    public static String convertToString(Object[] resultSet){
        return resultSet[0].toString();
    }

    /**
     * Writes the labels "t:", "x:" and "y:", each followed by a newline and then space-separated
     * values. A null array from the struct throws NullPointerException.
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

    public static String convertToString(double[] x){
        String result = new String();
        for (int i = 0; i < x.length; i++){
            result = result.concat(Double.toString(x[i]) + " ");
        }

        return result;
    }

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
                Object ttt = rs[i];
                // The kind of array is read from the default array toString prefix: "[D" is
                // double[], "[I" is int[] and "[Ljava.lang.Object" is Object[]. Other element
                // types print nothing, and a null element throws NullPointerException.
                if (ttt.toString().startsWith("[D"))
                {
                    double[] ut = (double[]) rs[i];
                    for (int j=0;j<ut.length;j++)
                    {
                        System.out.println("--> "+ut[j]);
                    }
                } else if (ttt.toString().startsWith("[Ljava.lang.Object")) {
                    Object tt[] = (Object[]) rs[i];
                    for (int k = 0; k < tt.length; k++) {
                        // This cast is outside the try, so an entry that is not an Object[]
                        // propagates ClassCastException to the caller.
                        Object[] ttobj = (Object[]) tt[k];
                        if (isString(ttobj)){
                            for (int l=0;l<ttobj.length;l++)
                            {
                                System.out.println("--> "+ttobj[l].toString());
                            }
                        } else {
                            try {
                                for (int m = 0; m < ttobj.length; m++) {
                                    System.out.println("\n");
                                    Object[] ttobjobj = (Object[]) ttobj[m];
                                    for (int n = 0; n < ttobjobj.length; n++) {
                                        try {
                                            // Elements that are themselves arrays are skipped. A
                                            // failure on one element is ignored, so the rest still
                                            // print.
                                            if (!ttobjobj[n].toString().startsWith("[")) {
                                                System.out.println("--> " + ttobjobj[n].toString());
                                            }
                                        } catch (Exception ttex) {

                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A second-level entry that is not an Object[] stops this entry
                                // and prints "end".
                                System.out.println("end");
                            }
                        }
                    }
                }
                else if (ttt.toString().startsWith("[I"))
                {
                    int[] ut = (int[]) rs[i];
                    for (int j=0;j<ut.length;j++)
                    {
                        System.out.println("--> "+ut[j]);
                    }
                }
            }
        }
        System.out.println("---------------------------------------------------------------------------------------------------------------\n");
    }


    /**
     * Returns true only when the runtime array type is String[]. Every other array returns false,
     * even one with a single element.
     */
    private static boolean isString(Object[] ttobj) {
        if (ttobj.toString().startsWith("[Ljava.lang.String")){
            return true;
        } else {
            if (ttobj.length == 1){
                try{
                    String test = ttobj[0].toString();
                } catch (Exception exc){
                    return false;
                }
            }
        }
        return false;
    }
}
