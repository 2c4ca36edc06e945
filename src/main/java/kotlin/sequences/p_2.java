/*
 * Static methods that hold no state and forward each call, with unchanged arguments, to the
 * same-named method of q_2, s_2 or u_2, returning its result. d goes to q_2; i, j, o and q go to
 * s_2; every other method goes to u_2. The private constructor stops the class from being
 * instantiated, so callers reach these methods only statically.
 */
package kotlin.sequences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import functions.Function0;
import functions.Function1;
import functions.Function2;
import kotlin.SinceKotlin;
import kotlin.Metadata;
import kotlin.internal.g_2;

@Metadata(
   bv = {},
   d1 = {"kotlin/sequences/q", "kotlin/sequences/r", "kotlin/sequences/s", "kotlin/sequences/t", "kotlin/sequences/u"},
   d2 = {},
   k = 4,
   mv = {1, 4, 0}
)
public final class p_2 extends u_2 {
   private p_2() {}

   @SinceKotlin(
      version = "1.3"
   )
   @nullness.NonNullMarker
   public static Iterator d(@kotlin.b_2 @nullness.NonNullMarker Function2 block) {
      return q_2.d(block);
   }

   @nullness.NonNullMarker
   public static m_2 d0(@nullness.NonNullMarker m_2 source, int value) {
      return u_2.d0(source, value);
   }

   public static int Z(@nullness.NonNullMarker m_2 source) {
      return u_2.Z(source);
   }

   public static Object W0(@nullness.NonNullMarker m_2 source) {
      return u_2.W0(source);
   }

   @nullness.NonNullMarker
   public static m_2 b1(@nullness.NonNullMarker m_2 source, @nullness.NonNullMarker Function1 function) {
      return u_2.b1(source, function);
   }

   @nullness.NonNullMarker
   public static m_2 i(@nullness.NonNullMarker m_2 source) {
      return s_2.i(source);
   }

   @nullness.NonNullMarker
   public static m_2 j() {
      return s_2.j();
   }

   // seed carries @NullableMarker while nextFunction carries @NonNullMarker; both are handed to
   // s_2.o as given.
   @g_2
   @nullness.NonNullMarker
   public static m_2 o(@nullness.NullableMarker Object seed, @nullness.NonNullMarker Function1 nextFunction) {
      return s_2.o(seed, nextFunction);
   }

   @nullness.NonNullMarker
   public static m_2 q(@nullness.NonNullMarker Function0 seedFunction, @nullness.NonNullMarker Function1 nextFunction) {
      return s_2.q(seedFunction, nextFunction);
   }

   @nullness.NonNullMarker
   public static Iterable G(@nullness.NonNullMarker m_2 source) {
      return u_2.G(source);
   }

   @nullness.NonNullMarker
   public static List V2(@nullness.NonNullMarker m_2 source) {
      return u_2.V2(source);
   }

   @nullness.NonNullMarker
   public static HashSet U2(@nullness.NonNullMarker m_2 source) {
      return u_2.U2(source);
   }

   // All nine arguments, flags and extra included, pass through exactly as the caller gives them,
   // since this method fills in no values of its own.
   public static String V0(m_2 source, CharSequence firstText, CharSequence secondText, CharSequence thirdText, int count, CharSequence fourthText, Function1 function, int flags, Object extra) {
      return u_2.V0(source, firstText, secondText, thirdText, count, fourthText, function, flags, extra);
   }
}
