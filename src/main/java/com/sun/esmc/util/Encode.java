package com.sun.esmc.util;

public class Encode {
  private static String key = ":+ %f/|`~;^";

  private static String byteToHex(String s) {
    if (s == null) {
      return null;
    }

    int        i;
    byte[]     t = s.getBytes();
    StringBuffer sb = new StringBuffer();
    Integer      I;
    Byte         B1;

    for(i=0;i<t.length;i++) {
      B1 = new Byte(t[i]);
      try {
        I = Integer.decode(B1.toString());
        sb.append("0x" + Integer.toHexString(I.intValue()));
      } catch(NumberFormatException e) {
        System.out.println(B1 + ": " + e);
      }
    }
    return sb.toString();
  }

  private static String crypt(String s) {
    if ((s == null) || (key == null)) {
        return null;
    }

    if (key.length() == 0) {
      return s;
    }

    int j;
    byte[] k;
    byte[] t;

    j = 0;
    t = s.getBytes();
    k = key.getBytes();
    for(int i=0;i<t.length;i++) {
      t[i] = (byte)(t[i] ^ k[j++]);
      if (j >= k.length) j = 0;
    }
    return new String(t);
  }

  public static String decode(String s) {
    return crypt(hexToString(s));
  }

  public static String encode(String s) {
    return byteToHex(crypt(s));
  }

    /** <p> escapeXML - escape invalid XML characters </p>
     *  <p> Routine searches for the following characters and replaces
     *      them with their xml equivalent
     *      <UL>
     *        <LI>(&)     --> (&amp;amp;)</LI>
     *        <LI>(<)     --> (&amp;lt;)</LI>
     *        <LI>(>)     --> (&amp;gt;)</LI>
     *        <LI>(')     --> (&amp;apos;)</LI>
     *        <LI>(")     --> (&amp;quot;)</LI>
     *      </UL>
     * </p>
     *
     * <p> Note that there is a floor case which is <b>ignored</b>
     * <UL>
     *  <LI>Do already escaped punctuation needs to be re-escaped - PUNT</LI>
     * </UL>
     * </p>
     *
     * @param		unesc			Unescaped XML String
     *
     * @return 		esc				Escaped XML String
     */
    public static String escapeXML(String unesc) {

        String esc;

        esc = unesc;

        if ((unesc == null) || unesc.trim().equals("")) {
            return unesc;
        }

        esc = StringManipulator.replace(unesc,"&",   "&amp;");
        esc = StringManipulator.replace(esc,"<",   "&lt;");
        esc = StringManipulator.replace(esc,">",   "&gt;");
        esc = StringManipulator.replace(esc,"\'",  "&apos;");
        esc = StringManipulator.replace(esc,"\"",  "&quot;");

        return esc;

    }

  private static String hexToString(String s) {
    if (s == null) {
      return null;
    }

    int          length = s.length();
    if (length == 0) return "";
    int          start;
    int          end;
    Byte         B1 = null;
    byte []      b;
    String       x;
    StringBuffer sb = new StringBuffer();

    start  = 0;
    end    = -1;

    start = s.indexOf("0x");
    end   = s.indexOf("0x",1);
    // a single hex value runs to the end of the string
    if (end == -1 && start != -1) end = length;
    XXX:
    do {
      if (end == -1) break XXX;
      if (end <= start) break XXX;
      x     = s.substring(start,end);
      try {
        B1  = Byte.decode(x);
        b   = new byte[1];
        b[0]= B1.byteValue();
        sb.append(new String(b));
      } catch(NumberFormatException e) {
        System.out.println(x + ": " + e);
      }
      start = end;
      if (start == length) {
        break XXX;
      } else {
          end   = s.indexOf("0x",start+1);
          if (end == -1) end = length;
      }
    } while(true);

    return sb.toString();
  }

  public static void main(String[] args) {
    String s0;
    String s1;
    String s2;

    for(int i=0;i<args.length;i++) {

      s0 = decode(args[i]);

      s1 = encode(args[i]);
      s2 = decode(s1);
      System.out.println(args[i] + " | " + s1 + " | " + s2);
      System.out.println("Decode: " + s0);
      
    }
  }

  public static void setKey (String k) {
    key = k;
  }

}
