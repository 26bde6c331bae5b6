package org.galteza.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/* this class converts strings to methods, arguments and constructors.
 */
public class MethodString {

    static Class stringClass;
    static Class booleanClass;
    static Class characterClass;
    static Class byteClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;

    private static String strings[] = {decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars(""))};

    /**
     * Parses a constructor call of the form "ClassName(arguments)" and returns
     * a new instance created by the first public constructor that accepts the
     * arguments. Supported argument types are String, char, boolean and the
     * numeric primitives, as well as their wrapper classes. String arguments
     * may be surrounded by double quotes, and character arguments may be given
     * on their own or surrounded by single quotes.
     * @return the new object, or null if no constructor accepted the arguments
     * @throws ClassNotFoundException if the class does not exist
     * @throws IllegalAccessException if the constructor is not public or accesible.
     * @throws InstantiationException if the object could not be created. 
     */    
    public static Object parseConstructor(String signature) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (signature.startsWith(strings[9])) { signature = signature.substring(4); }
        int start = signature.indexOf('(');
        String cls = null, str = "";
        if (start < 0 || signature.charAt(signature.length()-1) != ')') {
            cls = signature;
        } else { 
            cls = signature.substring(0,start);
            str = signature.substring(start+1,signature.length()-1);
        }

        Class clas = Class.forName(cls);
        Constructor[] constuctr = clas.getConstructors();
        Object obj = null;
        RuntimeException exception = null;
        for (int i=0; i<constuctr.length; i++) {
            try {
                Class[] types = constuctr[i].getParameterTypes();
                List args = new ArrayList();
                int ix=0;
                StringTokenizer toker = new StringTokenizer(str,"");
                while (toker.hasMoreTokens()) {
                    String tok = toker.nextToken().trim();
                    if (types[ix] == (stringClass == null ? (stringClass = classForName(strings[7])) : stringClass)) {
                        if (tok.charAt(0)=='"') { // strip the surrounding quotes
                            tok = tok.substring(1,tok.length()-1);
                        } else if (tok.equals(strings[11])) {
                            tok = null;
                        }
                        args.add(tok);
                    } else if (types[ix] == char.class || types[ix] == (characterClass == null ? (characterClass = classForName(strings[8])) : characterClass)) {
                        if (tok.length() != 1 && (tok.length() != 3 || tok.charAt(0) != '\'' || tok.charAt(2) != '\'' )) {
                            throw new NumberFormatException();
                        }
                        if (tok.charAt(0)=='\'') tok = tok.substring(1,tok.length()-1);
                        args.add(new Character(tok.charAt(0)));
                    } else if (types[ix] == boolean.class || types[ix] == (booleanClass == null ? (booleanClass = classForName(strings[12])) : booleanClass)) {
                        if (tok.equals(strings[2]) || tok.equals(strings[1])) {
                            args.add(new Boolean(tok.equals(strings[2])));
                        } else { 
                            throw new NumberFormatException();
                        }
                    } else if (types[ix] == byte.class || types[ix] == (byteClass == null ? (byteClass = classForName(strings[4])) : byteClass)) {
                        args.add(new Byte(Byte.parseByte(tok)));
                    } else if (types[ix] == short.class || types[ix] == (shortClass == null ? (shortClass = classForName(strings[0])) : shortClass)) {
                        args.add(new Short(Short.parseShort(tok)));
                    } else if (types[ix] == int.class || types[ix] == (integerClass == null ? (integerClass = classForName(strings[6])) : integerClass)) {
                        args.add(new Integer(Integer.parseInt(tok)));
                    } else if (types[ix] == long.class || types[ix] == (longClass == null ? (longClass = classForName(strings[10])) : longClass)) {
                        args.add(new Long(Long.parseLong(tok)));
                    } else if (types[ix] == float.class || types[ix] == (floatClass == null ? (floatClass = classForName(strings[3])) : floatClass)) {
                        args.add(new Float(Float.parseFloat(tok)));
                    } else if (types[ix] == double.class || types[ix] == (doubleClass == null ? (doubleClass = classForName(strings[5])) : doubleClass)) {
                        args.add(new Double(Double.parseDouble(tok)));
                    } else {
                        throw new NumberFormatException();
                    }
                    ix++;
                }
                if (toker.hasMoreTokens()) {
                    throw new NumberFormatException(""); // not strictly accurate
                }
                try {
                    obj = constuctr[i].newInstance(args.toArray(new Object[0]));
                    break; // all done, we found our constructor
                } catch (InvocationTargetException t) {
                    Throwable t2=t.getTargetException();
                    // Rethrow unchecked exceptions as they are (keep a number-format error, which the
                    // mismatch catch below would swallow), and wrap checked ones in a RuntimeException.
                    if (t2 instanceof NumberFormatException) {
                        exception = (RuntimeException)t2;
                    } else if (t2 instanceof RuntimeException) {
                        throw (RuntimeException)t2;
                    } else if (t2 instanceof Error) {
                        throw (Error)t2;
                    } else {
                        throw new RuntimeException(t);
                    }
                }
            } catch (NumberFormatException nfe0) { 
            } catch (RuntimeException t) {
                exception = t;
            }
        }
        if (obj == null && exception != null) {
            throw exception;
        }
        return obj;
    }

   /**
    * Parses a string to return a Method. The string must consist of the
    * class name followed by the method name, and must refer to a public method.
    * @param signature the String to parse
    * @param types the type of arguments to the method
    * @throws NoSuchMethodException if the Method cannot be found
    */
    public static Method parseMethod(String signature,Class types[]) throws NoSuchMethodException {
        try {
            int last = signature.lastIndexOf("");
            if (last < 0) {
                throw new NoSuchMethodException(strings[17]+signature+strings[15]);
            }
            Method method = Class.forName(signature.substring(0,last)).getMethod(signature.substring(last+1),types);
            if (method == null) {
                throw new NoSuchMethodException(strings[14]+signature+strings[13]);
            }
            return method;
        } catch (ClassNotFoundException e) {
            throw new NoSuchMethodException(strings[17]+signature+strings[16]);
        }
    }

    static Class classForName(String name) {
        try { 
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        
    }
    private static char[] xorChars(String str) { char[] data = str.toCharArray(); if (data.length == 1) { data[0] = (char)(data[0] ^ '#'); } return data; }
    private static String decodeString(char[] data) { for (int i=0,l=data.length;i<l;i++) { char k; switch (i%5) { case 0: k='4'; break; case 1: k='\u0011'; break; case 2: k='N'; break; case 3: k='I'; break; default: k='#'; } data[i] = (char)(data[i] ^ k); } return new String(data).intern(); }
}
