/*
 * Static methods that each pass their arguments unchanged to the same-named method of q_2 and
 * return its result. The private constructor stops instances from being made, so the class is used
 * only through these static calls.
 */
package kotlin.ranges;

import kotlin.Metadata;

@Metadata(
   bv = {},
   d1 = {"kotlin/ranges/p", "kotlin/ranges/q"},
   d2 = {},
   k = 4,
   mv = {1, 4, 0}
)
public final class o_2 extends q_2 {
   private o_2() {}

   @nullness.NonNullMarker
   public static i_2 S0(@nullness.NonNullMarker i_2 progression, int value) {
      return q_2.S0(progression, value);
   }

   @nullness.NonNullMarker
   public static i_2 W(int first, int second) {
      return q_2.W(first, second);
   }

   public static int n(int first, int second) {
      return q_2.n(first, second);
   }

   @nullness.NonNullMarker
   public static k_2 n1(int first, int second) {
      return q_2.n1(first, second);
   }

   public static int u(int first, int second) {
      return q_2.u(first, second);
   }

   public static long v(long first, long second) {
      return q_2.v(first, second);
   }

   public static int B(int first, int second, int third) {
      return q_2.B(first, second, third);
   }
}
