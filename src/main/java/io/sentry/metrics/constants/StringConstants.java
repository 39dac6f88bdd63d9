/*
 * Holds thirty-eight public static String fields that any code can read or reassign. None has an
 * initializer, so each stays null until some caller assigns it. Because they are not final, a read
 * returns whatever the last write from anywhere in the program stored.
 */
package io.sentry.metrics.constants;

public class StringConstants {

  /**
   * Blank lines split the fields into groups of four, two, two, nine, four, three, two, two, two,
   * two, three and three; the code gives these groups no other meaning.
   */
  public static String constant01;
  public static String constant02;
  public static String constant03;
  public static String constant04;

  public static String constant05;
  public static String constant06;

  public static String constant07;
  public static String constant08;

  public static String constant09;
  public static String constant10;
  public static String constant11;
  public static String constant12;
  public static String constant13;
  public static String constant14;
  public static String constant15;
  public static String constant16;
  public static String constant17;

  public static String constant18;
  public static String constant19;
  public static String constant20;
  public static String constant21;

  public static String constant22;
  public static String constant23;
  public static String constant24;

  public static String constant25;
  public static String constant26;

  public static String constant27;
  public static String constant28;

  public static String constant29;
  public static String constant30;

  public static String constant31;
  public static String constant32;

  public static String constant33;
  public static String constant34;
  public static String constant35;

  public static String constant36;
  public static String constant37;
  public static String constant38;
}
