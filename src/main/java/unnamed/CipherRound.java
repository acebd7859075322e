/*
 * Applies one fixed sequence of bitwise AND, OR, XOR and AND-NOT steps to the integer fields of a
 * CipherState, rewriting that object in place on each transform call. There are no branches,
 * loops, shifts or arithmetic, so every call performs the same steps in the same order whatever
 * the values are. Many fields act as scratch: a value is stored, read by a few nearby steps, then
 * overwritten, so statement order carries the meaning and moving or merging steps changes results.
 * Other fields are updated by XOR-ing a newly built value into their own previous contents, which
 * carries data forward to later steps and later calls. The round keeps the state reference it was
 * built with, so calls on rounds sharing one CipherState all act on the same fields.
 */
package unnamed;

/**
 * Holds nothing besides the reference to the shared CipherState; every effect of a transform lands
 * in that object, so two rounds built over one state see each other's writes.
 */
final class CipherRound implements BlockTransform {
    /**
     * Set once in the constructor and never reassigned; the referenced object is mutated on each
     * transform call and is never copied or reset here.
     */
    private final CipherState state;

    /**
     * Private, so code outside the class reaches it only through the two-argument constructor; it
     * stores the given reference without a null check, so a null state fails with
     * NullPointerException only when transform first reads a field.
     */
    private CipherRound(final CipherState state) {
        this.state = state;
    }

    // The extra parameter only gives this constructor a distinct signature.
    CipherRound(final CipherState state, final byte unused) {
        this(state);
    }

    /**
     * Every step below reads and writes fields of state in place; a field read after it has been
     * reassigned in this method sees the new value, not the one it had on entry.
     */
    @Override
    public final void transform(final byte[] input, final byte[] output) {
        // Rebuilds w67 from its own old value, then folds it into w64 and w64 into w45. Example of
        // the opening clear: w67 = 0b1100 with w34 = 0b1010 gives 0b0100, keeping only bits that
        // w34 leaves unset.
        state.w67 &= ~state.w34;
        state.w67 = state.w139 ^ state.w67;
        state.w67 = state.w105 | state.w67;
        state.w67 = state.w69 ^ state.w67;
        state.w64 = state.w67 ^ state.w64;
        state.w45 = state.w64 ^ state.w45;
        // Starts from the entry values of w114 and w2; w34 is also still its entry value here,
        // since it is reassigned only much later, so moving this group below that update would
        // change w43.
        state.w114 = state.w2 | state.w114;
        state.w114 = state.w94 ^ state.w114;
        state.w114 |= state.w34;
        state.w114 = state.w152 ^ state.w114;
        // w96 is combined with its old contents and then masked by w10, so bits where w10 is 0
        // drop that old value entirely before w141 is XORed in; the outcome is folded into w43.
        state.w96 = state.w114 ^ state.w96;
        state.w96 = state.w10 & state.w96;
        state.w96 = state.w141 ^ state.w96;
        state.w43 = state.w96 ^ state.w43;
        // These two XORs feed the updated w78 into w30 only; the next step overwrites w78, so its
        // contribution survives just through w30, which the following block keys on.
        state.w78 = state.w116 ^ state.w78;
        state.w30 = state.w78 ^ state.w30;
        // From here until w147 is set, w30 and w0 are combined in every two-input way: AND here,
        // OR, both AND-NOT forms and XOR further down, each kept in its own field for reuse.
        state.w78 = state.w30 & state.w0;
        state.w116 = state.w62 & ~state.w78;
        // w96 and w141 both receive w62 & w78 because each copy is then changed differently;
        // sharing one field would lose one of the two later values.
        state.w96 = state.w62 & state.w78;
        state.w141 = state.w62 & state.w78;
        state.w141 = state.w54 & ~state.w141;
        state.w114 = state.w54 & state.w78;
        state.w152 = state.w0 & ~state.w78;
        // w94, w64 and w67 all start as w62 & ~w152 and then diverge; w64 and w67 get further
        // terms at once, while w94 waits until the step that combines it with w147.
        state.w94 = state.w62 & ~state.w152;
        state.w64 = state.w62 & ~state.w152;
        state.w64 = state.w30 ^ state.w64;
        state.w67 = state.w62 & ~state.w152;
        state.w67 = state.w78 ^ state.w67;
        state.w67 |= state.w54;
        // This overwrite destroys the w0 & ~w78 value set a few steps up, which is why the three
        // copies above had to be taken first.
        state.w152 = state.w62 & ~state.w152;
        // w69 and w139 are built interleaved: w139 takes the current w69 before w69 is reassigned,
        // so these steps cannot be regrouped by target field.
        state.w69 = state.w30 | state.w160;
        state.w69 = state.w163 ^ state.w69;
        state.w69 = state.w69 ^ state.w38;
        state.w139 = state.w108 & ~state.w30;
        state.w139 &= state.w38;
        state.w139 = state.w163 ^ state.w139;
        // Clearing by w6 before the XOR with w69 means that where w6 has a 1 bit the result is
        // just w69's bit, and where it has 0 the masked term is mixed in.
        state.w139 &= ~state.w6;
        state.w139 = state.w69 ^ state.w139;
        state.w69 = state.w160 & ~state.w30;
        state.w69 = state.w59 ^ state.w69;
        state.w69 &= state.w38;
        // w97 starts as w30 | w0 and is read by the w87, w111 and w162 steps before being
        // reassigned from w116; those readers rely on the OR value, not the later one.
        state.w97 = state.w30 | state.w0;
        state.w87 = state.w62 & ~state.w97;
        state.w87 = state.w97 ^ state.w87;
        state.w87 = state.w54 & ~state.w87;
        state.w111 = state.w62 & state.w97;
        state.w111 = state.w30 ^ state.w111;
        // w114 still holds w54 & w78 from earlier in this block, combined with the new w111; the
        // OR with w38 then forces every bit set in w38 to 1.
        state.w114 = state.w111 ^ state.w114;
        state.w114 = state.w38 | state.w114;
        state.w111 &= state.w54;
        state.w162 = state.w97 | state.w54;
        // w116 still holds w62 & ~w78 from the start of the block; its new value feeds w97 on the
        // next step, so the two must stay in this order.
        state.w116 = state.w97 ^ state.w116;
        state.w97 = state.w116 ^ state.w54;
        // w18 is w30 & ~w0; the later narrowing w18 = w62 & w18 happens only after the w152, w130,
        // w96 and w116 steps have read the wider value.
        state.w18 = state.w30 & ~state.w0;
        state.w152 = state.w18 ^ state.w152;
        state.w152 &= ~state.w54;
        state.w152 = state.w153 ^ state.w152;
        state.w130 = state.w18 ^ state.w62;
        state.w111 = state.w130 ^ state.w111;
        state.w130 = state.w18 & ~state.w54;
        state.w130 = state.w116 ^ state.w130;
        state.w130 |= state.w38;
        state.w96 = state.w18 ^ state.w96;
        state.w116 = state.w62 & state.w18;
        state.w116 = state.w78 ^ state.w116;
        state.w116 = state.w54 & ~state.w116;
        state.w116 = state.w96 ^ state.w116;
        state.w116 &= ~state.w38;
        state.w116 = state.w97 ^ state.w116;
        state.w18 = state.w62 & state.w18;
        // w97 is reused as w30 ^ w0; its previous value was last read two steps up.
        state.w97 = state.w30 ^ state.w0;
        state.w18 = state.w97 ^ state.w18;
        state.w67 = state.w18 ^ state.w67;
        state.w67 &= ~state.w38;
        state.w96 = state.w62 & state.w97;
        state.w96 = state.w78 ^ state.w96;
        state.w99 = state.w62 & ~state.w97;
        state.w99 = state.w78 ^ state.w99;
        // These steps form a per-bit select. First, w60 ^ (w60 & ~w30) equals w60 & w30: for w60 =
        // 0b1100 and w30 = 0b1010, w60 & ~w30 is 0b0100 and the XOR gives 0b1000. After masking by
        // w38 call this X; the two XORs with w30 around the clear by w6 give w30's bit where w6 is
        // 1 and X's bit where w6 is 0.
        state.w78 = state.w60 & ~state.w30;
        state.w78 = state.w60 ^ state.w78;
        state.w78 &= state.w38;
        state.w78 = state.w30 ^ state.w78;
        state.w78 &= ~state.w6;
        state.w78 = state.w30 ^ state.w78;
        // Only bits set in w14 and clear in the selected value survive into w78.
        state.w78 = state.w14 & ~state.w78;
        // w147 completes the set of w30/w0 combinations with w0 & ~w30; it is reused many times
        // below, including the much later w94 step.
        state.w147 = state.w0 & ~state.w30;
        state.w144 = state.w62 & state.w147;
        state.w66 = state.w54 & ~state.w144;
        state.w66 = state.w64 ^ state.w66;
        state.w66 |= state.w38;
        state.w66 = state.w111 ^ state.w66;
        state.w144 &= state.w54;
        state.w144 = state.w99 ^ state.w144;
        // w99 takes w62 & w147 twice because each copy is altered straight away; each read must
        // follow the copy it belongs to.
        state.w99 = state.w62 & state.w147;
        state.w99 = state.w97 ^ state.w99;
        state.w141 = state.w99 ^ state.w141;
        state.w141 |= state.w38;
        state.w99 = state.w62 & state.w147;
        state.w99 = state.w147 ^ state.w99;
        state.w99 = state.w54 & state.w99;
        state.w99 = state.w18 ^ state.w99;
        state.w130 = state.w99 ^ state.w130;
        // Masking by w46 before the XOR with w66 means bits where w46 is 0 take w66 unchanged; the
        // result is then folded into w121.
        state.w130 = state.w46 & state.w130;
        state.w130 = state.w66 ^ state.w130;
        state.w121 = state.w130 ^ state.w121;
        // w161 can only gain bits here, since OR never clears them, and w76 can only lose bits on
        // the next step; both use the freshly updated w121, and w130 is then rebuilt from it.
        state.w161 |= state.w121;
        state.w76 = state.w76 & ~state.w121;
        state.w130 = state.w121 | state.w157;
        state.w66 = state.w54 & state.w147;
        state.w66 = state.w153 ^ state.w66;
        state.w66 &= ~state.w38;
        state.w66 = state.w144 ^ state.w66;
        state.w66 = state.w46 & ~state.w66;
        state.w66 = state.w116 ^ state.w66;
        // w9 absorbs the second masked chain; together with w134, w115 and w89 it drives the block
        // that follows.
        state.w9 = state.w66 ^ state.w9;
        // w66 is scratch here: it holds w9 & w134, is copied into w116 and w144 with w115 cleared,
        // and is reassigned to w9 & ~w134 a few steps later.
        state.w66 = state.w9 & state.w134;
        state.w116 = state.w66 & ~state.w115;
        state.w144 = state.w66 & ~state.w115;
        state.w137 = state.w66 ^ state.w137;
        state.w66 = state.w9 & ~state.w134;
        state.w153 = state.w66 & ~state.w115;
        state.w153 = state.w66 ^ state.w153;
        state.w99 = state.w66 ^ state.w115;
        state.w18 = state.w89 & ~state.w99;
        state.w97 = state.w89 & state.w99;
        state.w97 = state.w137 ^ state.w97;
        state.w66 &= state.w89;
        state.w66 = state.w153 ^ state.w66;
        // w153 holds w134 ^ w9 and is folded into w151, whose entry value therefore reaches the
        // w111 and w64 steps right after.
        state.w153 = state.w134 ^ state.w9;
        state.w137 = state.w153 & ~state.w89;
        state.w151 = state.w153 ^ state.w151;
        state.w111 = state.w89 & state.w151;
        state.w64 = state.w89 & ~state.w151;
        state.w64 = state.w9 ^ state.w64;
        // w124 becomes (w134 | w9) & ~w9, which equals w134 & ~w9: with w134 = 0b1100 and w9 =
        // 0b1010 the OR is 0b1110 and clearing w9 leaves 0b0100. The same value is built again
        // directly into w151 a few steps on.
        state.w74 = state.w134 | state.w9;
        state.w124 = state.w74 & ~state.w9;
        state.w143 = state.w89 | state.w124;
        state.w143 = state.w99 ^ state.w143;
        // w164 takes in that value before w124 is reassigned from w164, so w124's new value
        // depends on w164's old contents.
        state.w164 = state.w124 ^ state.w164;
        state.w124 = state.w164 & state.w89;
        state.w124 = state.w9 ^ state.w124;
        // w164 is narrowed to bits set in w89 and then XORed with the updated w116, so its value
        // here depends on the order of these steps.
        state.w164 &= state.w89;
        state.w116 = state.w74 ^ state.w116;
        state.w164 = state.w116 ^ state.w164;
        state.w86 = state.w74 ^ state.w86;
        state.w86 = state.w86 & ~state.w89;
        state.w116 = state.w9 & ~state.w115;
        state.w116 = state.w134 ^ state.w116;
        state.w116 = state.w116 & ~state.w89;
        state.w116 = state.w151 ^ state.w116;
        state.w151 = state.w134 & ~state.w9;
        state.w144 = state.w151 ^ state.w144;
        state.w18 = state.w144 ^ state.w18;
        state.w144 = state.w151 & ~state.w115;
        state.w144 = state.w74 ^ state.w144;
        state.w111 = state.w144 ^ state.w111;
        state.w137 = state.w144 ^ state.w137;
        state.w151 = state.w151 & ~state.w115;
        state.w151 = state.w9 ^ state.w151;
        // w158 folds in a value built from w134, w9 and w115; w151 is then reused for a new
        // expression from w9, w115, w89 and w153.
        state.w158 = state.w151 ^ state.w158;
        state.w151 = state.w9 ^ state.w115;
        state.w151 = state.w89 | state.w151;
        state.w151 = state.w153 ^ state.w151;
        // w94 still holds w62 & ~w152 from the start of the w30 block; it is now combined with
        // w147 and w54 and folded into w67.
        state.w94 = state.w147 ^ state.w94;
        state.w94 = state.w54 & state.w94;
        state.w94 = state.w96 ^ state.w94;
        state.w67 = state.w94 ^ state.w67;
        // Another per-bit select: w126 ^ ((w126 ^ w30) & ~w38) gives w126's bit where w38 is 1 and
        // w30's bit where w38 is 0. For w126 = 0b1100, w30 = 0b1010, w38 = 0b0110 the XOR is
        // 0b0110, clearing w38 gives 0, and the result 0b1100 matches the select.
        state.w94 = state.w126 ^ state.w30;
        state.w94 = state.w94 & ~state.w38;
        state.w94 = state.w126 ^ state.w94;
        state.w94 = state.w6 | state.w94;
        // w126 is reassigned only after the select above has read its old value; it now holds w60
        // & ~w30 and feeds w65 and w96.
        state.w126 = state.w60 & ~state.w30;
        state.w65 = state.w126 ^ state.w65;
        state.w65 |= state.w6;
        state.w96 = state.w126 & state.w38;
        state.w96 = state.w163 ^ state.w96;
        state.w96 = state.w6 | state.w96;
        state.w96 = state.w126 ^ state.w96;
        state.w96 = state.w14 & state.w96;
        state.w96 = state.w139 ^ state.w96;
        // w33 is read here with its entry value; it is reassigned later in the w12 block, so this
        // step must stay ahead of that. The resulting w96 drives the block that follows.
        state.w96 = state.w96 ^ state.w33;
        state.w164 = state.w164 & ~state.w96;
        state.w164 = state.w137 ^ state.w164;
        // With w41, w96 is split into its basic combinations: w96 & ~w41 here, then w41 | w96, w96
        // & w41 and w41 ^ w96, each mixed with w57 and w3.
        state.w137 = state.w96 & ~state.w41;
        // w139 must read w137 before the next step XORs w57 into it.
        state.w139 = state.w57 & state.w137;
        state.w137 = state.w137 ^ state.w57;
        state.w13 = state.w137 ^ state.w13;
        state.w158 = state.w158 | state.w96;
        state.w137 = state.w41 | state.w96;
        state.w126 = state.w57 & ~state.w137;
        state.w126 = state.w96 ^ state.w126;
        state.w126 = state.w126 & state.w3;
        state.w163 = state.w57 & state.w137;
        state.w147 = state.w57 & ~state.w137;
        state.w153 = state.w3 & ~state.w147;
        state.w153 = state.w128 ^ state.w153;
        // w137 holds w41 | w96 at this point, so this reduces to w41 & ~w96.
        state.w128 = state.w137 & ~state.w96;
        state.w144 = state.w137 ^ state.w57;
        state.w74 = state.w3 | state.w144;
        // w131 is updated from its old value before being reassigned to w96 & w41 two steps later;
        // the result reaches w126 first.
        state.w131 = state.w137 ^ state.w131;
        state.w126 = state.w131 ^ state.w126;
        state.w131 = state.w96 & state.w41;
        state.w99 = state.w3 | state.w131;
        state.w100 = state.w131 ^ state.w57;
        state.w100 = state.w100 ^ state.w3;
        // w138 becomes w96 & ~(w96 & w41), the same bits as w96 & ~w41: for w96 = 0b1100 and w41 =
        // 0b1010, w131 is 0b1000 and w138 is 0b0100.
        state.w138 = state.w96 & ~state.w131;
        state.w139 = state.w138 ^ state.w139;
        state.w72 = state.w138 ^ state.w72;
        state.w72 = state.w3 | state.w72;
        state.w72 = state.w57 ^ state.w72;
        state.w150 = state.w138 ^ state.w150;
        state.w138 = state.w3 & ~state.w150;
        // w106 = w41 ^ w96 is read by the w163, w155 and w150 steps before it is overwritten by
        // its own masked form.
        state.w106 = state.w41 ^ state.w96;
        state.w163 = state.w106 ^ state.w163;
        state.w163 = state.w3 | state.w163;
        state.w155 = state.w57 & state.w106;
        state.w155 = state.w131 ^ state.w155;
        state.w155 = state.w155 & ~state.w3;
        state.w155 = state.w150 ^ state.w155;
        state.w150 = state.w57 & state.w106;
        state.w150 = state.w128 ^ state.w150;
        state.w150 = state.w3 & ~state.w150;
        state.w106 = state.w57 & ~state.w106;
        state.w106 = state.w137 ^ state.w106;
        state.w106 = state.w3 | state.w106;
        state.w106 = state.w147 ^ state.w106;
        // w79 absorbs w96, then passes the updated value into w163 and w127.
        state.w79 = state.w96 ^ state.w79;
        state.w163 = state.w79 ^ state.w163;
        state.w127 = state.w79 ^ state.w127;
        // Each of these pairs masks an earlier value by w96 and XORs in a partner, so where w96
        // has a 1 bit the AND-NOT forms reduce to the partner alone and the OR form to the
        // partner's complement.
        state.w124 = state.w96 | state.w124;
        state.w124 = state.w66 ^ state.w124;
        state.w66 = state.w3 & ~state.w96;
        state.w66 = state.w139 ^ state.w66;
        state.w18 = state.w18 & ~state.w96;
        state.w18 = state.w97 ^ state.w18;
        state.w64 = state.w64 & ~state.w96;
        state.w64 = state.w151 ^ state.w64;
        state.w151 = state.w57 & ~state.w96;
        state.w151 = state.w96 ^ state.w151;
        state.w150 = state.w151 ^ state.w150;
        state.w151 = state.w3 | state.w151;
        state.w111 = state.w111 & ~state.w96;
        state.w111 = state.w116 ^ state.w111;
        state.w86 = state.w96 | state.w86;
        state.w86 = state.w143 ^ state.w86;
        // w75 and w59 still hold their entry values here; w59 is overwritten two steps later,
        // after its last read in this group.
        state.w143 = state.w75 & ~state.w30;
        state.w143 = state.w59 ^ state.w143;
        state.w59 = state.w143 & state.w38;
        // w71 absorbs this w143 value, which is then replaced by a new w143 built from w108 and
        // w160.
        state.w71 = state.w143 ^ state.w71;
        state.w143 = state.w108 & ~state.w30;
        state.w143 = state.w160 ^ state.w143;
        state.w59 = state.w143 ^ state.w59;
        state.w59 = state.w6 | state.w59;
        state.w75 = state.w75 & ~state.w30;
        state.w75 = state.w108 ^ state.w75;
        state.w75 &= state.w38;
        // w160 is overwritten after its last read in the w143 step above and now holds w30 ^ w62.
        state.w160 = state.w30 ^ state.w62;
        state.w162 = state.w160 ^ state.w162;
        state.w141 = state.w162 ^ state.w141;
        state.w87 = state.w160 ^ state.w87;
        state.w114 = state.w87 ^ state.w114;
        state.w114 = state.w46 & ~state.w114;
        state.w114 = state.w67 ^ state.w114;
        // w11 absorbs the result of the masked w114 chain; w114 is then reused for w30 | w60.
        state.w11 = state.w114 ^ state.w11;
        state.w114 = state.w30 | state.w60;
        state.w114 = state.w92 ^ state.w114;
        state.w69 = state.w114 ^ state.w69;
        state.w75 = state.w114 ^ state.w75;
        state.w59 = state.w75 ^ state.w59;
        // w30 | w60 is computed again into w75 because w114 was altered in between.
        state.w75 = state.w30 | state.w60;
        state.w75 = state.w22 ^ state.w75;
        state.w75 &= ~state.w38;
        state.w75 = state.w6 | state.w75;
        state.w75 = state.w69 ^ state.w75;
        state.w75 = state.w14 & ~state.w75;
        state.w69 = state.w30 | state.w108;
        state.w69 = state.w38 & state.w69;
        state.w69 = state.w143 ^ state.w69;
        state.w94 = state.w69 ^ state.w94;
        state.w78 = state.w94 ^ state.w78;
        // w29 absorbs this chain, and the new w29 keys the following block together with w45, w121
        // and w37.
        state.w29 = state.w78 ^ state.w29;
        state.w78 = state.w45 ^ state.w29;
        state.w95 = state.w29 | state.w95;
        state.w95 = state.w73 ^ state.w95;
        // w73 and w95 take the two one-sided differences between w95 and w121, in that order
        // because the second overwrites w95, which the first needs.
        state.w73 = state.w95 & ~state.w121;
        state.w95 = state.w121 & ~state.w95;
        state.w113 = state.w113 & ~state.w29;
        state.w113 = state.w110 ^ state.w113;
        state.w73 = state.w113 ^ state.w73;
        // w34 is written only here in this method, so its reads near the top used its entry value.
        state.w34 = state.w73 ^ state.w34;
        state.w95 = state.w113 ^ state.w95;
        state.w149 = state.w95 ^ state.w149;
        // The same pattern as the w95 pair above is applied to w145 and w85.
        state.w145 = state.w145 & ~state.w29;
        state.w145 = state.w85 ^ state.w145;
        state.w85 = state.w145 & ~state.w121;
        state.w145 = state.w121 & ~state.w145;
        state.w95 = state.w45 & ~state.w29;
        state.w113 = state.w95 & ~state.w37;
        state.w73 = state.w95 & ~state.w37;
        // w110 = w45 & w29 is read unchanged by later steps in the w61 and w53 blocks.
        state.w110 = state.w45 & state.w29;
        state.w94 = state.w29 & ~state.w110;
        state.w69 = state.w37 | state.w94;
        state.w143 = state.w29 | state.w45;
        // (w29 | w45) & ~w29 reduces to w45 & ~w29, the same bits w95 already holds.
        state.w143 = state.w143 & ~state.w29;
        state.w107 = state.w29 | state.w107;
        state.w107 = state.w120 ^ state.w107;
        state.w85 = state.w107 ^ state.w85;
        // w62 is folded with w85 here; its many reads in the w30 block used the earlier value.
        state.w62 = state.w85 ^ state.w62;
        state.w145 = state.w107 ^ state.w145;
        state.w52 = state.w145 ^ state.w52;
        state.w145 = state.w29 & ~state.w45;
        // w122 folds in w30 and passes into w68, which goes through w38, w46 and w141 before being
        // XORed into w61; w122 is reused as scratch soon after.
        state.w122 = state.w30 ^ state.w122;
        state.w68 = state.w122 ^ state.w68;
        state.w68 = state.w68 & ~state.w38;
        state.w68 = state.w152 ^ state.w68;
        state.w68 = state.w46 & state.w68;
        state.w68 = state.w141 ^ state.w68;
        state.w61 = state.w68 ^ state.w61;
        state.w68 = state.w31 | state.w61;
        // In the w61 block, w141, w152, w162, w140 and w139 each start as w15 & ~w61 so each copy
        // can be altered separately; w15 & w61 is likewise copied into several fields.
        state.w141 = state.w15 & ~state.w61;
        state.w152 = state.w15 & ~state.w61;
        state.w122 = state.w15 & state.w61;
        state.w122 = state.w31 & ~state.w122;
        state.w133 = state.w61 ^ state.w133;
        // w107 = w61 & ~w23 is read by the w85, w120, w92 and w140 steps before it is overwritten.
        state.w107 = state.w61 & ~state.w23;
        state.w85 = state.w15 & state.w107;
        state.w120 = state.w61 & ~state.w107;
        state.w114 = state.w31 & ~state.w120;
        state.w92 = state.w15 & ~state.w107;
        state.w92 = state.w107 ^ state.w92;
        // w67 = w61 & w23 is read into w87, w107 and w139 before w67 is reassigned from w133.
        state.w67 = state.w61 & state.w23;
        state.w87 = state.w67 ^ state.w15;
        state.w68 = state.w87 ^ state.w68;
        state.w87 = state.w87 & state.w31;
        state.w160 = state.w15 & state.w61;
        state.w162 = state.w15 & ~state.w61;
        state.w162 &= state.w31;
        state.w162 = state.w140 ^ state.w162;
        state.w162 = state.w7 & ~state.w162;
        state.w140 = state.w15 & ~state.w61;
        state.w140 = state.w107 ^ state.w140;
        state.w107 = state.w15 & state.w61;
        state.w107 = state.w67 ^ state.w107;
        state.w116 = state.w107 & state.w31;
        state.w97 = state.w107 & ~state.w31;
        state.w97 = state.w107 ^ state.w97;
        state.w97 = state.w7 & state.w97;
        state.w97 = state.w39 | state.w97;
        state.w107 = state.w15 & state.w61;
        state.w139 = state.w15 & ~state.w61;
        state.w139 = state.w67 ^ state.w139;
        state.w139 &= state.w31;
        state.w139 = state.w133 ^ state.w139;
        state.w139 = state.w7 & state.w139;
        // w133 holds w23 ^ w61, replacing the value folded in at the start of the block only after
        // the w139 step has read it.
        state.w133 = state.w23 ^ state.w61;
        state.w107 = state.w133 ^ state.w107;
        state.w107 &= ~state.w31;
        state.w107 = state.w140 ^ state.w107;
        state.w67 = state.w15 & ~state.w133;
        state.w67 &= state.w31;
        state.w141 = state.w133 ^ state.w141;
        state.w116 = state.w141 ^ state.w116;
        state.w116 = state.w7 & state.w116;
        state.w116 = state.w68 ^ state.w116;
        state.w87 = state.w133 ^ state.w87;
        state.w136 = state.w87 ^ state.w136;
        // w87 is refreshed from w61 and w110; the earlier w87 was already folded into w136 on the
        // step before.
        state.w87 = state.w61 & ~state.w110;
        state.w133 = state.w23 & ~state.w61;
        state.w68 = state.w31 & ~state.w133;
        state.w68 = state.w140 ^ state.w68;
        state.w68 = state.w7 & state.w68;
        state.w152 = state.w133 ^ state.w152;
        state.w140 = state.w31 & ~state.w152;
        state.w140 = state.w120 ^ state.w140;
        state.w68 = state.w140 ^ state.w68;
        state.w68 = state.w68 & ~state.w39;
        state.w68 = state.w116 ^ state.w68;
        // w50 absorbs this result; it later keys the combinations with w4 and w26.
        state.w50 = state.w68 ^ state.w50;
        state.w152 = state.w31 & ~state.w152;
        state.w152 = state.w92 ^ state.w152;
        state.w162 = state.w152 ^ state.w162;
        state.w152 = state.w133 | state.w61;
        state.w160 = state.w152 ^ state.w160;
        state.w122 = state.w160 ^ state.w122;
        state.w122 = state.w7 & state.w122;
        state.w122 = state.w114 ^ state.w122;
        state.w122 = state.w122 | state.w39;
        state.w122 = state.w136 ^ state.w122;
        // w122 ends this chain with an XOR of w28 rather than of its own old value; the result is
        // later combined with w6 and w60.
        state.w122 = state.w122 ^ state.w28;
        state.w85 = state.w152 ^ state.w85;
        state.w67 = state.w85 ^ state.w67;
        state.w139 = state.w67 ^ state.w139;
        state.w139 = state.w139 & ~state.w39;
        state.w139 = state.w162 ^ state.w139;
        // w54 absorbs the result; its uses in the w30 block above read the earlier value.
        state.w54 = state.w139 ^ state.w54;
        state.w139 = state.w15 & state.w133;
        state.w139 = state.w133 ^ state.w139;
        state.w139 = state.w7 & ~state.w139;
        state.w139 = state.w107 ^ state.w139;
        state.w97 = state.w139 ^ state.w97;
        // w32 absorbs the w97 chain and is later combined with w16.
        state.w32 = state.w97 ^ state.w32;
        // w108 is cleared by w30 here, after its reads in the w139 and w143 steps; the masked
        // result reaches w55 through w75.
        state.w108 = state.w108 & ~state.w30;
        state.w108 = state.w60 ^ state.w108;
        state.w108 &= state.w38;
        state.w108 = state.w6 | state.w108;
        state.w108 = state.w71 ^ state.w108;
        state.w75 = state.w108 ^ state.w75;
        state.w55 = state.w75 ^ state.w55;
        // w48 can only lose bits here, and w91 is set to w55 & ~w91 from its old value; both use
        // the freshly updated w55.
        state.w48 &= ~state.w55;
        state.w91 = state.w55 & ~state.w91;
        state.w75 = state.w30 | state.w60;
        state.w75 = state.w38 & ~state.w75;
        state.w65 = state.w75 ^ state.w65;
        state.w65 = state.w14 & state.w65;
        state.w65 = state.w59 ^ state.w65;
        // w51 absorbs the result and is also folded into w142; the block after combines w51 with
        // w5, w27 and w121.
        state.w51 = state.w65 ^ state.w51;
        state.w142 = state.w51 ^ state.w142;
        // w65 is w5 | w51; w59 ORs in w27 and w121, and w65 is widened by w27 only after w59 has
        // read it.
        state.w65 = state.w5 | state.w51;
        state.w59 = state.w27 | state.w65;
        state.w59 = state.w121 | state.w59;
        state.w65 = state.w27 | state.w65;
        state.w75 = state.w51 & ~state.w5;
        state.w108 = state.w75 & ~state.w27;
        state.w71 = state.w75 & ~state.w121;
        state.w97 = state.w75 ^ state.w27;
        state.w97 = state.w97 ^ state.w121;
        state.w139 = state.w51 & ~state.w75;
        state.w107 = state.w121 | state.w139;
        state.w107 = state.w51 ^ state.w107;
        state.w133 = state.w139 ^ state.w27;
        state.w133 = state.w133 & ~state.w121;
        // w157 still holds its entry value here; it is overwritten with w27 | w75 a few steps
        // below, so this read must come first.
        state.w133 = state.w157 ^ state.w133;
        state.w65 = state.w139 ^ state.w65;
        state.w65 = state.w65 & ~state.w121;
        state.w65 = state.w51 ^ state.w65;
        state.w139 = state.w75 & ~state.w27;
        state.w157 = state.w27 | state.w75;
        // w76 absorbs w27 | w75; earlier in the method it was cleared by w121, so both changes
        // accumulate.
        state.w76 = state.w157 ^ state.w76;
        state.w157 = state.w51 & ~state.w27;
        state.w162 = state.w51 & state.w5;
        state.w67 = state.w5 ^ state.w51;
        state.w85 = state.w67 & ~state.w27;
        state.w85 = state.w162 ^ state.w85;
        // w161 absorbs this value after the earlier OR with w121; it is ORed again with w35 near
        // the end.
        state.w161 = state.w85 ^ state.w161;
        state.w85 = state.w67 & ~state.w27;
        state.w85 = state.w75 ^ state.w85;
        state.w157 = state.w67 ^ state.w157;
        state.w157 = state.w121 | state.w157;
        // w75 is reassigned to w5 & ~w51, the mirror of its earlier w51 & ~w5, and is reused
        // through w162.
        state.w75 = state.w5 & ~state.w51;
        state.w162 = state.w27 | state.w75;
        state.w162 = state.w67 ^ state.w162;
        state.w157 = state.w162 ^ state.w157;
        state.w162 = state.w27 | state.w75;
        state.w162 = state.w5 ^ state.w162;
        state.w152 = state.w121 | state.w162;
        state.w71 = state.w162 ^ state.w71;
        // w162 becomes (w5 & ~w51) | w51, which is w5 | w51; three copies of w162 & ~w27 follow,
        // each altered differently.
        state.w162 = state.w75 | state.w51;
        state.w136 = state.w162 & ~state.w27;
        // w130 absorbs a value here, so it carries both the earlier w121 | w157 term and this one.
        state.w130 = state.w136 ^ state.w130;
        state.w59 = state.w136 ^ state.w59;
        state.w136 = state.w162 & ~state.w27;
        state.w136 = state.w51 ^ state.w136;
        state.w152 = state.w136 ^ state.w152;
        state.w136 = state.w162 & ~state.w27;
        state.w136 = state.w67 ^ state.w136;
        state.w136 = state.w121 | state.w136;
        state.w139 = state.w162 ^ state.w139;
        state.w136 = state.w139 ^ state.w136;
        state.w139 = state.w75 & ~state.w27;
        state.w139 = state.w67 ^ state.w139;
        state.w139 = state.w121 | state.w139;
        state.w139 = state.w142 ^ state.w139;
        state.w108 = state.w75 ^ state.w108;
        state.w108 = state.w108 ^ state.w121;
        // A separate chain starts from the entry values of w17, w1, w25 and w33 and ends by
        // folding into w12.
        state.w1 = state.w17 & ~state.w1;
        state.w25 = state.w1 & ~state.w25;
        state.w25 = state.w33 & ~state.w25;
        state.w80 = state.w25 ^ state.w80;
        state.w80 |= state.w63;
        state.w80 = state.w103 ^ state.w80;
        state.w12 = state.w80 ^ state.w12;
        // w12 keys this block together with w4, w36 and w28; earlier fields such as w80, w103, w33
        // and w1 are reused as scratch.
        state.w80 = state.w12 & ~state.w101;
        state.w80 &= ~state.w36;
        state.w103 = state.w12 & state.w4;
        state.w103 = state.w20 ^ state.w103;
        // w25 = w4 ^ w12 is read in the w17 step before being reassigned in the w63 block.
        state.w25 = state.w4 ^ state.w12;
        state.w33 = state.w12 & ~state.w112;
        state.w33 = state.w112 ^ state.w33;
        state.w33 |= state.w36;
        // w1 is reassigned three times in this block, to w12 & w4, w12 & ~w20 and w12 & ~w4; each
        // value is consumed before the next assignment.
        state.w1 = state.w12 & state.w4;
        state.w1 = state.w70 ^ state.w1;
        state.w70 = state.w12 & ~state.w146;
        state.w70 = state.w112 ^ state.w70;
        state.w17 = state.w70 | state.w36;
        state.w17 = state.w25 ^ state.w17;
        state.w70 |= state.w36;
        state.w70 = state.w1 ^ state.w70;
        // The OR with w28 forces bits set in w28 to 1 before w104 is XORed in below.
        state.w70 |= state.w28;
        state.w1 = state.w12 & ~state.w20;
        state.w1 = state.w98 ^ state.w1;
        state.w33 = state.w1 ^ state.w33;
        state.w104 = state.w12 & state.w104;
        state.w104 |= state.w36;
        state.w1 = state.w12 & ~state.w4;
        state.w1 = state.w146 ^ state.w1;
        state.w104 = state.w1 ^ state.w104;
        state.w70 = state.w104 ^ state.w70;
        state.w129 = state.w12 & ~state.w129;
        state.w129 = state.w101 ^ state.w129;
        state.w80 = state.w129 ^ state.w80;
        state.w129 = state.w12 & ~state.w146;
        state.w129 &= ~state.w36;
        state.w129 = state.w103 ^ state.w129;
        state.w129 &= ~state.w28;
        state.w129 = state.w17 ^ state.w129;
        // w146 keeps its entry value for its reads above and changes only here; the updated form
        // reaches w77 and, later, w88.
        state.w146 = state.w12 & state.w146;
        state.w146 = state.w112 ^ state.w146;
        state.w77 = state.w146 ^ state.w77;
        state.w77 |= state.w28;
        state.w77 = state.w33 ^ state.w77;
        // w63 absorbs the result; from here w63, w31, w39 and w55 produce many small combinations
        // that end in w12, w30, w26, w40, w8, w60 and w10.
        state.w33 = state.w58 & ~state.w77;
        state.w33 = state.w70 ^ state.w33;
        state.w63 = state.w33 ^ state.w63;
        state.w33 = state.w31 & ~state.w63;
        state.w112 = state.w39 & ~state.w33;
        state.w17 = state.w33 ^ state.w39;
        state.w17 = state.w17 & ~state.w55;
        state.w103 = state.w39 & state.w33;
        state.w103 &= ~state.w55;
        state.w103 = state.w33 ^ state.w103;
        // w101 = w31 & ~w33 relies on w33 being w31 & ~w63 from just above; that w33 is reused
        // until it becomes w39 & ~w63 further down.
        state.w101 = state.w31 & ~state.w33;
        state.w104 = state.w39 & ~state.w101;
        state.w104 = state.w101 ^ state.w104;
        state.w101 = state.w39 & ~state.w101;
        state.w101 = state.w55 | state.w101;
        state.w1 = state.w39 & ~state.w33;
        // w98 holds w63 ^ w31 for several reads before being rebuilt from its own masked value.
        state.w98 = state.w63 ^ state.w31;
        state.w25 = state.w39 & state.w98;
        state.w25 = state.w33 ^ state.w25;
        state.w142 = state.w39 & state.w98;
        state.w67 = state.w98 ^ state.w39;
        state.w67 = state.w67 & ~state.w55;
        state.w112 = state.w98 ^ state.w112;
        state.w101 = state.w112 ^ state.w101;
        state.w98 = state.w39 & ~state.w98;
        state.w98 = state.w33 ^ state.w98;
        // w48 absorbs w98 and is then replaced by w47 & ~w48, so only bits set in w47 and clear in
        // the absorbed value remain.
        state.w48 = state.w98 ^ state.w48;
        state.w48 = state.w47 & ~state.w48;
        state.w98 = state.w63 & state.w31;
        state.w98 = state.w39 & state.w98;
        state.w98 = state.w31 ^ state.w98;
        state.w98 = state.w55 | state.w98;
        state.w33 = state.w39 & ~state.w63;
        state.w98 = state.w33 ^ state.w98;
        // w124 still holds its value from the w96 steps; this AND-NOT and the XOR with w64 produce
        // the value folded into w12.
        state.w124 = state.w63 & ~state.w124;
        state.w124 = state.w64 ^ state.w124;
        state.w12 = state.w124 ^ state.w12;
        state.w164 = state.w164 & ~state.w63;
        state.w164 = state.w86 ^ state.w164;
        // w30 changes here for the second time; later reads, such as the w60 and w22 combinations,
        // see this new value.
        state.w30 = state.w164 ^ state.w30;
        // w164 is reused as w63 | w31, folded into w118 and read again in the later w125 and w91
        // steps.
        state.w164 = state.w63 | state.w31;
        state.w118 = state.w164 ^ state.w118;
        state.w124 = state.w55 & ~state.w118;
        state.w124 = state.w104 ^ state.w124;
        state.w124 = state.w47 & ~state.w124;
        state.w118 = state.w55 | state.w118;
        state.w64 = state.w55 & ~state.w164;
        state.w64 = state.w112 ^ state.w64;
        state.w64 = state.w47 & state.w64;
        state.w112 = state.w39 & state.w63;
        state.w111 = state.w63 & ~state.w111;
        state.w111 = state.w86 ^ state.w111;
        state.w26 = state.w111 ^ state.w26;
        // These steps record the combinations of the updated w34 and w26 that the w105 block uses:
        // AND, XOR, both AND-NOT forms and OR. w114 here is w26 | (w34 & ~w26), which equals w26 |
        // w34, the same bits as w92.
        state.w111 = state.w50 & state.w26;
        state.w86 = state.w34 ^ state.w26;
        state.w33 = state.w34 & state.w26;
        state.w162 = state.w34 & ~state.w26;
        state.w114 = state.w26 | state.w162;
        state.w160 = state.w26 & ~state.w34;
        state.w92 = state.w26 | state.w34;
        // w68 becomes w63 ^ (w39 & ~w63), which is w63 | w39.
        state.w68 = state.w39 & ~state.w63;
        state.w68 = state.w63 ^ state.w68;
        state.w116 = state.w68 & ~state.w55;
        // w158 is ANDed with w63 before the XOR with w18, which still holds its value from the w96
        // steps.
        state.w158 = state.w63 & state.w158;
        state.w158 = state.w18 ^ state.w158;
        state.w40 = state.w158 ^ state.w40;
        state.w123 = state.w63 ^ state.w123;
        state.w91 = state.w123 ^ state.w91;
        state.w67 = state.w123 ^ state.w67;
        state.w67 = state.w47 & state.w67;
        state.w67 = state.w91 ^ state.w67;
        state.w91 = state.w63 & ~state.w31;
        state.w142 = state.w91 ^ state.w142;
        state.w17 = state.w142 ^ state.w17;
        state.w48 = state.w17 ^ state.w48;
        state.w125 = state.w91 ^ state.w125;
        state.w125 = state.w125 & ~state.w55;
        state.w125 = state.w25 ^ state.w125;
        state.w125 = state.w47 & state.w125;
        state.w125 = state.w103 ^ state.w125;
        // The OR with w89 sets every bit where w89 is 1, so those positions of w125 no longer
        // depend on the chain above before w112 is XORed in.
        state.w125 |= state.w89;
        state.w112 = state.w91 ^ state.w112;
        state.w112 = state.w47 & ~state.w112;
        state.w112 = state.w101 ^ state.w112;
        state.w125 = state.w112 ^ state.w125;
        // w8 absorbs this value; w125 is reused at once for a new chain that ends in w124.
        state.w8 = state.w125 ^ state.w8;
        state.w125 = state.w39 & state.w91;
        state.w125 = state.w91 ^ state.w125;
        state.w125 &= ~state.w55;
        state.w125 = state.w164 ^ state.w125;
        state.w124 = state.w125 ^ state.w124;
        state.w124 &= ~state.w89;
        state.w124 = state.w48 ^ state.w124;
        // w124 ends with an XOR of w58, read here with its entry value since w58 changes only in
        // the later w88 steps.
        state.w124 = state.w124 ^ state.w58;
        state.w1 = state.w91 ^ state.w1;
        state.w116 = state.w1 ^ state.w116;
        state.w64 = state.w116 ^ state.w64;
        state.w91 = state.w31 | state.w91;
        state.w116 = state.w91 ^ state.w39;
        state.w116 &= ~state.w55;
        state.w116 = state.w68 ^ state.w116;
        state.w116 = state.w47 & ~state.w116;
        state.w116 = state.w98 ^ state.w116;
        state.w116 |= state.w89;
        state.w116 = state.w67 ^ state.w116;
        // w60 absorbs the final chain of this block; the steps below combine the new w60 with w30.
        state.w60 = state.w116 ^ state.w60;
        // w60 ^ (w30 | w60) reduces to w30 & ~w60: for w30 = 0b1010 and w60 = 0b1100 the OR is
        // 0b1110 and the XOR leaves 0b0010. The steps after store w60 & ~w30 three times into
        // separate fields.
        state.w116 = state.w30 | state.w60;
        state.w116 = state.w60 ^ state.w116;
        state.w67 = state.w60 & ~state.w30;
        state.w98 = state.w60 & ~state.w122;
        state.w68 = state.w60 & ~state.w30;
        state.w1 = state.w30 | state.w60;
        state.w48 = state.w60 & ~state.w30;
        // w91 still holds w31 | w91 from a few steps up; this chain ends by folding into w10.
        state.w91 = state.w39 & state.w91;
        state.w91 = state.w164 ^ state.w91;
        state.w118 = state.w91 ^ state.w118;
        state.w118 = state.w47 & state.w118;
        state.w91 = state.w55 | state.w91;
        state.w91 = state.w104 ^ state.w91;
        state.w118 = state.w91 ^ state.w118;
        state.w118 = state.w118 & ~state.w89;
        state.w118 = state.w64 ^ state.w118;
        // w10 is written only here in this method, so its use near the top to mask w96 saw the
        // entry value.
        state.w10 = state.w118 ^ state.w10;
        state.w77 = state.w77 & ~state.w58;
        state.w77 = state.w70 ^ state.w77;
        // w53 absorbs the w77 chain, then keys a block with w29, w45, w37, w61 and w7 that ends in
        // w2, w4, w16 and w22.
        state.w53 = state.w77 ^ state.w53;
        state.w77 = state.w29 ^ state.w53;
        state.w77 = state.w77 & ~state.w37;
        // w110 is still w45 & w29, so w70 keeps bits set in w53, w45 and w29 but clear in w37.
        state.w70 = state.w53 & state.w110;
        state.w70 &= ~state.w37;
        state.w118 = state.w53 & state.w145;
        state.w118 = state.w78 ^ state.w118;
        state.w118 &= ~state.w37;
        state.w64 = state.w53 & state.w78;
        state.w64 = state.w78 ^ state.w64;
        state.w91 = state.w53 & ~state.w29;
        state.w91 &= state.w37;
        state.w104 = state.w53 & ~state.w45;
        state.w113 = state.w104 ^ state.w113;
        state.w113 = state.w61 & state.w113;
        state.w104 = state.w53 & ~state.w45;
        state.w104 = state.w94 ^ state.w104;
        state.w118 = state.w104 ^ state.w118;
        state.w113 = state.w118 ^ state.w113;
        state.w113 |= state.w7;
        state.w118 = state.w95 ^ state.w53;
        state.w118 = state.w118 ^ state.w37;
        state.w104 = state.w53 & ~state.w29;
        state.w104 = state.w29 ^ state.w104;
        state.w164 = state.w104 & ~state.w37;
        state.w164 = state.w78 ^ state.w164;
        state.w104 = state.w37 | state.w104;
        state.w104 = state.w53 ^ state.w104;
        state.w104 = state.w61 & state.w104;
        state.w104 = state.w164 ^ state.w104;
        state.w113 = state.w104 ^ state.w113;
        // w2 absorbs this chain; its read at the top of the method used the entry value. The steps
        // after combine the new w2 with w149, w160, w86 and w10.
        state.w2 = state.w113 ^ state.w2;
        state.w113 = state.w2 & ~state.w149;
        state.w104 = state.w2 & ~state.w149;
        state.w164 = state.w162 & state.w2;
        state.w164 = state.w10 | state.w164;
        state.w125 = state.w2 & ~state.w149;
        state.w125 = state.w2 ^ state.w125;
        state.w112 = state.w86 & ~state.w2;
        state.w101 = state.w2 & ~state.w160;
        state.w101 &= ~state.w10;
        state.w103 = state.w53 & ~state.w29;
        state.w103 = state.w110 ^ state.w103;
        state.w73 = state.w103 ^ state.w73;
        state.w73 = state.w61 & state.w73;
        state.w103 = state.w53 & state.w110;
        state.w103 = state.w78 ^ state.w103;
        state.w25 = state.w53 & state.w45;
        state.w91 = state.w25 ^ state.w91;
        state.w91 = state.w61 & state.w91;
        state.w91 = state.w70 ^ state.w91;
        state.w91 = state.w7 | state.w91;
        state.w25 = state.w37 | state.w25;
        state.w25 = state.w64 ^ state.w25;
        state.w73 = state.w25 ^ state.w73;
        state.w95 = state.w53 & state.w95;
        state.w95 = state.w29 ^ state.w95;
        state.w69 = state.w95 ^ state.w69;
        state.w69 = state.w61 & ~state.w69;
        state.w145 = state.w145 ^ state.w53;
        state.w95 = state.w53 & ~state.w110;
        state.w95 = state.w143 ^ state.w95;
        state.w95 = state.w37 & ~state.w95;
        state.w95 = state.w103 ^ state.w95;
        state.w87 = state.w95 ^ state.w87;
        state.w91 = state.w87 ^ state.w91;
        // w4 absorbs the result; the steps after build the combinations of w4, w26 and w50 that
        // later groups need.
        state.w4 = state.w91 ^ state.w4;
        state.w91 = state.w12 & state.w4;
        state.w87 = state.w4 & state.w26;
        state.w95 = state.w50 & state.w87;
        state.w111 = state.w87 ^ state.w111;
        state.w143 = state.w4 & ~state.w26;
        // w4 & ~(w4 & ~w26) reduces to w4 & w26, the same bits as w87: for w4 = 0b1100 and w26 =
        // 0b1010, w143 is 0b0100 and w25 is 0b1000.
        state.w25 = state.w4 & ~state.w143;
        state.w64 = state.w50 & ~state.w25;
        state.w70 = state.w50 & ~state.w143;
        // w17, w142, w123 and w158 all start as w50 & w143, and w143 is replaced by w50 & ~w143
        // only after those copies exist.
        state.w17 = state.w50 & state.w143;
        state.w142 = state.w50 & state.w143;
        state.w123 = state.w50 & state.w143;
        state.w123 = state.w26 ^ state.w123;
        state.w95 = state.w143 ^ state.w95;
        state.w158 = state.w50 & state.w143;
        state.w143 = state.w50 & ~state.w143;
        state.w143 = state.w26 ^ state.w143;
        state.w18 = state.w50 & ~state.w4;
        state.w18 = state.w4 ^ state.w18;
        state.w140 = state.w26 ^ state.w4;
        state.w70 = state.w140 ^ state.w70;
        state.w120 = state.w50 & ~state.w140;
        state.w120 = state.w87 ^ state.w120;
        state.w87 = state.w50 & state.w140;
        state.w87 = state.w25 ^ state.w87;
        state.w25 = state.w26 | state.w4;
        state.w158 = state.w25 ^ state.w158;
        state.w64 = state.w25 ^ state.w64;
        state.w141 = state.w50 & ~state.w4;
        state.w141 = state.w140 ^ state.w141;
        state.w79 = state.w50 & ~state.w4;
        state.w79 = state.w25 ^ state.w79;
        // w25 now holds w26 & ~w4, so w137 = w25 | w4 equals w26 | w4.
        state.w25 = state.w26 & ~state.w4;
        state.w147 = state.w50 & state.w25;
        state.w142 = state.w25 ^ state.w142;
        state.w137 = state.w25 | state.w4;
        state.w128 = state.w50 & state.w137;
        state.w128 = state.w140 ^ state.w128;
        state.w131 = state.w50 & state.w137;
        state.w131 = state.w26 ^ state.w131;
        // w94 still holds w29 & ~w110 from the w29 block; it is read here and once more before
        // being reassigned from itself.
        state.w154 = state.w53 & ~state.w94;
        state.w154 = state.w78 ^ state.w154;
        state.w154 |= state.w37;
        state.w154 = state.w103 ^ state.w154;
        state.w69 = state.w154 ^ state.w69;
        state.w69 &= ~state.w7;
        state.w69 = state.w73 ^ state.w69;
        // w16 absorbs the result; the next steps record its combinations with w32.
        state.w16 = state.w69 ^ state.w16;
        // w32 ^ (w16 & ~w32) is w16 | w32: with w16 = 0b1100 and w32 = 0b1010, w16 & ~w32 is
        // 0b0100 and the XOR gives 0b1110.
        state.w69 = state.w16 & ~state.w32;
        state.w69 = state.w32 ^ state.w69;
        state.w73 = state.w16 & ~state.w32;
        state.w154 = state.w32 ^ state.w16;
        state.w103 = state.w16 & state.w32;
        state.w94 = state.w53 & ~state.w94;
        state.w94 = state.w110 ^ state.w94;
        state.w77 = state.w94 ^ state.w77;
        state.w94 = state.w61 & ~state.w77;
        state.w94 = state.w118 ^ state.w94;
        state.w77 = state.w61 & state.w77;
        state.w118 = state.w45 ^ state.w53;
        state.w118 = state.w118 & ~state.w37;
        state.w118 = state.w145 ^ state.w118;
        state.w77 = state.w118 ^ state.w77;
        state.w77 &= ~state.w7;
        state.w77 = state.w94 ^ state.w77;
        // w22 absorbs this chain; the following steps combine the new w22 with w60 and w30.
        state.w22 = state.w77 ^ state.w22;
        state.w77 = state.w60 | state.w22;
        state.w48 = state.w77 ^ state.w48;
        // w77 holds w60 | w22, so clearing w60 leaves w22 & ~w60.
        state.w94 = state.w77 & ~state.w60;
        state.w94 = state.w30 | state.w94;
        state.w118 = state.w22 & state.w60;
        state.w145 = state.w30 | state.w118;
        state.w145 = state.w77 ^ state.w145;
        // w110 is reassigned here for the first time since the w29 block, after all of its reads
        // there and in the w53 steps.
        state.w110 = state.w30 | state.w118;
        state.w78 = state.w60 & ~state.w118;
        state.w132 = state.w78 ^ state.w30;
        state.w68 = state.w22 ^ state.w68;
        state.w82 = state.w22 ^ state.w60;
        state.w81 = state.w30 | state.w82;
        state.w81 = state.w118 ^ state.w81;
        state.w102 = state.w82 & ~state.w30;
        state.w102 = state.w77 ^ state.w102;
        // w77 is reused as w22 & ~w60 and read three times before being cleared by w30 in place.
        state.w77 = state.w22 & ~state.w60;
        state.w110 = state.w77 ^ state.w110;
        state.w56 = state.w77 & ~state.w30;
        state.w56 = state.w60 ^ state.w56;
        state.w119 = state.w77 & ~state.w30;
        state.w77 &= ~state.w30;
        state.w77 = state.w82 ^ state.w77;
        // w88 absorbs the updated w146 from the w12 block, then goes through w28 and w80 before
        // feeding w58 in both directions.
        state.w88 = state.w146 ^ state.w88;
        state.w88 |= state.w28;
        state.w88 = state.w80 ^ state.w88;
        state.w80 = state.w58 & ~state.w88;
        state.w80 = state.w129 ^ state.w80;
        // w49 absorbs the result and then gates values from the w96 block, pairing each with a
        // candidate through OR or AND-NOT before w134 is applied.
        state.w49 = state.w80 ^ state.w49;
        state.w138 = state.w49 | state.w138;
        state.w138 = state.w99 ^ state.w138;
        state.w138 |= state.w134;
        state.w72 = state.w49 | state.w72;
        state.w72 = state.w127 ^ state.w72;
        state.w150 = state.w49 | state.w150;
        state.w150 = state.w66 ^ state.w150;
        state.w150 &= ~state.w134;
        state.w144 = state.w144 & ~state.w49;
        state.w144 = state.w100 ^ state.w144;
        state.w74 = state.w49 | state.w74;
        state.w74 = state.w106 ^ state.w74;
        state.w74 |= state.w134;
        state.w74 = state.w144 ^ state.w74;
        // w14 is written only here in this method; its earlier reads, masking the w78, w96, w75
        // and w65 chains, used the entry value.
        state.w14 = state.w74 ^ state.w14;
        state.w74 = state.w14 | state.w30;
        state.w144 = state.w1 & ~state.w14;
        state.w155 = state.w49 | state.w155;
        state.w155 = state.w163 ^ state.w155;
        state.w138 = state.w155 ^ state.w138;
        // w0 is written only here in this method, so the w30/w0 combinations near the top used its
        // entry value. Several fields then take w54 & ~w0 as separate copies.
        state.w0 = state.w138 ^ state.w0;
        state.w138 = state.w32 & ~state.w0;
        state.w138 = state.w8 & ~state.w138;
        state.w155 = state.w54 & ~state.w0;
        state.w163 = state.w54 & ~state.w0;
        state.w106 = state.w54 & state.w0;
        // w100 becomes w30 & ~(w54 & w0), while w106 keeps the plain w54 & w0.
        state.w100 = state.w54 & state.w0;
        state.w100 = state.w30 & ~state.w100;
        state.w66 = state.w54 & ~state.w0;
        // w73 still holds w16 & ~w32 and w154 holds w32 ^ w16 from the w16 steps; both are
        // narrowed by w0 here.
        state.w73 = state.w0 & state.w73;
        state.w154 = state.w154 & ~state.w0;
        state.w127 = state.w54 & ~state.w0;
        state.w127 &= state.w30;
        state.w99 = state.w54 & ~state.w0;
        // w13 still has the value it absorbed in the w96 block; this chain ends by folding into
        // w36.
        state.w13 = state.w13 & ~state.w49;
        state.w13 = state.w153 ^ state.w13;
        state.w13 |= state.w134;
        state.w13 = state.w72 ^ state.w13;
        // w36 is written only here in this method; the w12 block earlier used its entry value.
        state.w36 = state.w13 ^ state.w36;
        state.w151 = state.w151 & ~state.w49;
        state.w151 = state.w126 ^ state.w151;
        state.w150 = state.w151 ^ state.w150;
        // w105 is written only here in this method. From here it is combined with w34, w160, w2,
        // w10 and w26, where w160 still holds w26 & ~w34 and w86 holds w34 ^ w26.
        state.w105 = state.w150 ^ state.w105;
        state.w150 = state.w105 & state.w160;
        state.w150 = state.w150 & ~state.w2;
        state.w151 = state.w160 ^ state.w105;
        state.w151 = state.w2 | state.w151;
        state.w126 = state.w105 & state.w34;
        state.w126 = state.w33 ^ state.w126;
        state.w33 = state.w126 & ~state.w2;
        // w114 is still w26 | w34, so this gives w105 & (w26 | w34) before the OR with w2.
        state.w13 = state.w105 & state.w114;
        state.w13 = state.w2 | state.w13;
        state.w72 = state.w105 & ~state.w92;
        state.w72 = state.w86 ^ state.w72;
        state.w112 = state.w72 ^ state.w112;
        state.w112 &= ~state.w10;
        state.w112 = state.w150 ^ state.w112;
        state.w150 = state.w105 & ~state.w34;
        state.w150 = state.w86 ^ state.w150;
        state.w13 = state.w150 ^ state.w13;
        state.w150 = state.w105 & state.w34;
        state.w150 = state.w34 ^ state.w150;
        state.w150 = state.w2 | state.w150;
        // w162 still holds w34 & ~w26 from the w34/w26 steps; it is narrowed by w105 and then
        // reused as scratch.
        state.w162 = state.w105 & state.w162;
        state.w151 = state.w162 ^ state.w151;
        state.w151 |= state.w10;
        state.w162 = state.w105 & state.w34;
        state.w162 = state.w160 ^ state.w162;
        state.w162 &= ~state.w2;
        state.w162 = state.w126 ^ state.w162;
        state.w162 &= ~state.w10;
        state.w162 = state.w13 ^ state.w162;
        // w13 is reassigned only after the w162 chain above has read it.
        state.w13 = state.w2 | state.w105;
        state.w13 = state.w10 & state.w13;
        state.w126 = state.w105 & ~state.w86;
        state.w126 = state.w34 ^ state.w126;
        state.w153 = state.w2 | state.w126;
        state.w80 = state.w105 & ~state.w34;
        state.w80 = state.w2 | state.w80;
        state.w80 = state.w126 ^ state.w80;
        state.w92 = state.w105 & ~state.w92;
        state.w92 = state.w160 ^ state.w92;
        state.w126 = state.w105 & state.w160;
        state.w126 = state.w26 ^ state.w126;
        state.w126 = state.w2 | state.w126;
        state.w126 = state.w72 ^ state.w126;
        state.w101 = state.w126 ^ state.w101;
        state.w126 = state.w105 & ~state.w26;
        state.w126 = state.w86 ^ state.w126;
        state.w150 = state.w126 ^ state.w150;
        state.w13 = state.w150 ^ state.w13;
        state.w150 = state.w10 | state.w150;
        state.w150 = state.w80 ^ state.w150;
        state.w33 = state.w126 ^ state.w33;
        state.w33 |= state.w10;
        state.w33 = state.w92 ^ state.w33;
        state.w92 = state.w105 & ~state.w160;
        state.w92 = state.w34 ^ state.w92;
        state.w92 &= ~state.w2;
        state.w151 = state.w92 ^ state.w151;
        // w114 is narrowed by w105 and XORed with w160; the result completes w153, which then goes
        // into w164, still holding w10 | (w162 & w2) from after the w2 update.
        state.w114 = state.w105 & state.w114;
        state.w114 = state.w160 ^ state.w114;
        state.w153 = state.w114 ^ state.w153;
        state.w164 = state.w153 ^ state.w164;
        // w58 becomes w88 & ~w58, the mirror of the earlier w58 & ~w88 taken into w80; both read
        // the entry value, since w58 has not changed before this.
        state.w58 = state.w88 & ~state.w58;
        state.w58 = state.w129 ^ state.w58;
        // w35 absorbs the result; most of the remaining steps combine w35 with w27, w19, w57 and
        // w3.
        state.w35 = state.w58 ^ state.w35;
        state.w161 = state.w35 | state.w161;
        state.w161 = state.w133 ^ state.w161;
        // w43 carries the value it absorbed at the top of the method; w161 is narrowed to its
        // bits.
        state.w161 &= state.w43;
        state.w65 = state.w65 & ~state.w35;
        state.w65 = state.w108 ^ state.w65;
        state.w75 = state.w35 | state.w75;
        state.w75 = state.w97 ^ state.w75;
        state.w97 = state.w19 & ~state.w35;
        // w19 & ~(w19 & ~w35) reduces to w19 & w35: for w19 = 0b1100 and w35 = 0b1010, w97 is
        // 0b0100 and w108 is 0b1000. w58 and w108 then both take w27 | w108 as separate copies.
        state.w108 = state.w19 & ~state.w97;
        state.w133 = state.w3 | state.w108;
        state.w58 = state.w27 | state.w108;
        state.w108 = state.w27 | state.w108;
        state.w108 = state.w57 & state.w108;
        state.w129 = state.w97 & ~state.w27;
        state.w129 = state.w97 ^ state.w129;
        state.w129 = state.w57 & state.w129;
        state.w157 = state.w157 & ~state.w35;
        state.w157 = state.w152 ^ state.w157;
        state.w161 = state.w157 ^ state.w161;
        // w6 is written only here in this method; its earlier reads, such as the select mask in
        // the w78 steps, used the entry value.
        state.w6 = state.w161 ^ state.w6;
        // w122 ^ (w6 | w122) reduces to w6 & ~w122, so w157 and w161 both end up as w6 & ~w122 &
        // w60.
        state.w161 = state.w6 | state.w122;
        state.w161 = state.w122 ^ state.w161;
        state.w157 = state.w161 & state.w60;
        state.w161 &= state.w60;
        state.w152 = state.w60 & ~state.w6;
        state.w152 = state.w52 & ~state.w152;
        // w88 is reused as w6 | w122; w153 keeps the part outside w60 before w88 is widened by
        // w60.
        state.w88 = state.w6 | state.w122;
        state.w153 = state.w88 & ~state.w60;
        state.w88 = state.w60 | state.w88;
        // w114 and w160 are rebuilt from w35, w27, w19, w57 and w3; w160 ends cleared wherever w11
        // has a 1 bit, using the w11 updated earlier.
        state.w114 = state.w35 ^ state.w27;
        state.w114 = state.w57 & state.w114;
        state.w160 = state.w35 & ~state.w27;
        state.w160 = state.w19 ^ state.w160;
        state.w160 = state.w57 & ~state.w160;
        state.w160 = state.w19 ^ state.w160;
        state.w160 = state.w3 | state.w160;
        state.w160 = state.w129 ^ state.w160;
        state.w160 &= ~state.w11;
        // w130 still holds the value assembled in the w51 block; the chain ends by folding into
        // w135.
        state.w130 = state.w35 | state.w130;
        state.w130 = state.w59 ^ state.w130;
        state.w130 = state.w43 & ~state.w130;
        state.w130 = state.w65 ^ state.w130;
        // w135 is written only here in this method, and the next steps use it to clear or set bits
        // in w151, w101, w112, w33 and w125 before the first three are folded into w39, w45 and
        // w134.
        state.w135 = state.w130 ^ state.w135;
        state.w151 = state.w151 & ~state.w135;
        state.w151 = state.w13 ^ state.w151;
        state.w39 = state.w151 ^ state.w39;
        state.w101 = state.w101 & ~state.w135;
        state.w101 = state.w164 ^ state.w101;
        // w45 absorbs a second value here, after the first near the top of the method.
        state.w45 = state.w101 ^ state.w45;
        state.w101 = state.w2 & ~state.w135;
        state.w112 = state.w135 | state.w112;
        state.w112 = state.w162 ^ state.w112;
        state.w134 = state.w112 ^ state.w134;
        state.w33 |= state.w135;
        state.w33 = state.w150 ^ state.w33;
        state.w33 = state.w33 ^ state.w43;
        state.w125 = state.w125 & ~state.w135;
        // w76 is widened by w35, XORed with w107 and then narrowed to the bits of w43.
        state.w76 = state.w35 | state.w76;
        state.w76 = state.w107 ^ state.w76;
        state.w76 &= state.w43;
        // w107 = w35 ^ w19 is folded into w159; w150 then takes w159 ^ w57 before w159 becomes w57
        // | w159.
        state.w107 = state.w35 ^ state.w19;
        state.w159 = state.w107 ^ state.w159;
        state.w150 = state.w159 ^ state.w57;
        state.w159 = state.w57 | state.w159;
        // w112 = w35 & ~w19 feeds w162, w93, w164, w151 and w58 in turn.
        state.w112 = state.w35 & ~state.w19;
        state.w162 = state.w112 ^ state.w27;
        state.w162 = state.w162 ^ state.w57;
        state.w93 = state.w112 ^ state.w93;
        state.w108 = state.w93 ^ state.w108;
        state.w108 &= ~state.w3;
        state.w164 = state.w112 & ~state.w27;
        state.w151 = state.w112 & ~state.w27;
        state.w151 = state.w97 ^ state.w151;
        state.w58 = state.w112 ^ state.w58;
        // w58 now holds w112 XORed with its w27 | w108 copy from the w19 steps; w13 takes w57 &
        // ~w58 before w58 is narrowed to w57 & w58, so w13 must read first.
        state.w13 = state.w57 & ~state.w58;
        state.w13 = state.w151 ^ state.w13;
        state.w108 = state.w13 ^ state.w108;
        state.w58 = state.w57 & state.w58;
        // w35 & ~w27 is built twice into w13 because each copy is altered at once; the copy built
        // earlier into w160 no longer holds it.
        state.w13 = state.w35 & ~state.w27;
        state.w13 = state.w97 ^ state.w13;
        state.w114 = state.w13 ^ state.w114;
        state.w114 &= ~state.w3;
        state.w13 = state.w35 & ~state.w27;
        state.w13 = state.w57 & ~state.w13;
        // w151 becomes w97 ^ (w27 | w35); the last step ORs it with w57 into w130, replacing the
        // value w130 had just folded into w135.
        state.w151 = state.w27 | state.w35;
        state.w151 = state.w97 ^ state.w151;
        state.w130 = state.w151 | state.w57;
    }

}
