/*
 * Evaluates one fixed, branch-free Boolean circuit over the word fields of the CipherState given
 * at construction, and leaves the results in those same fields when BlockTransform.transform runs.
 * Only AND, OR, XOR and NOT are used, so each bit position of the words is computed independently
 * of the others, and one call runs the same circuit on all bit positions at once. Many fields
 * serve two roles: they are circuit inputs whose values on entry are read before the method
 * assigns them, and they are scratch registers that are overwritten and reused. Because of this,
 * the order of the statements is the data flow, and moving any statement changes the results. The
 * outputs stay in the shared state for the next reader.
 */
package unnamed;

/**
 * Keeps nothing but the state reference, so what a call does depends only on the word values in
 * that state when transform starts; two instances built over the same CipherState act on the same
 * words.
 */
final class BitslicedSbox implements BlockTransform {

    /**
     * Shared, mutable word store. transform both reads its incoming words and overwrites them, so
     * after a call callers must treat every word it touches as changed. The reference itself is
     * fixed once the constructor has run.
     */
    private final CipherState state;

    /**
     * Stores the reference without checking it; a null state would only show up as a
     * NullPointerException at the first field access inside transform.
     */
    private BitslicedSbox(CipherState state) {
        this.state = state;
    }

    /**
     * Delegates to the private constructor, so the single assignment of the state field lives in
     * one place and construction does no other work.
     */
    BitslicedSbox(CipherState state, byte ignored) {
        this(state);
    }

    // Fixed boolean network over the bitsliced state words; every statement updates one word in place.
    // The two buffers are neither read nor written here.
    @Override
    public final void transform(
        byte[] input,
        byte[] output) {

        // First temporary: slice118 becomes slice29 AND NOT slice45; the next XOR uses it at once,
        // and it is then free for reuse. Per bit, slice29=1 and slice45=0 give 1, so that bit of
        // slice149 flips; every other pair leaves the bit unchanged.
        state.slice118 = state.slice29 & ~state.slice45;
        state.slice149 ^= state.slice118;
        // slice118 is rebuilt as slice103 XOR (slice53 OR slice45), using entry values. This value
        // waits untouched until it is masked by slice37 much further down, so slice118 must not be
        // written in between.
        state.slice118 = state.slice53 | state.slice45;
        state.slice118 = state.slice103 ^ state.slice118;
        // slice88 = slice45 XOR slice29 is kept for a later OR with slice37. slice141 adds slice53
        // to make the three-input parity of slice29, slice45 and slice53, which stays unchanged
        // until slice37 is XORed in.
        state.slice88 = state.slice45 ^ state.slice29;
        state.slice141 = state.slice88 ^ state.slice53;
        state.slice77 = ~state.slice53 & state.slice88;
        state.slice139 = state.slice45 & state.slice29;
        // The pair collapses to slice139 AND slice53, since x XOR (NOT y AND x) equals x AND y.
        // Check per bit: slice139=1, slice53=1 gives 1 XOR 0 = 1; slice139=1, slice53=0 gives 1
        // XOR 1 = 0; slice139=0 gives 0 either way.
        state.slice140 = ~state.slice53 & state.slice139;
        state.slice140 = state.slice139 ^ state.slice140;
        // slice159 and slice112 both start from slice53 OR slice139. slice159 is mixed with
        // slice103 straight away, while slice112 keeps the bare OR until it is later ORed with
        // slice37.
        state.slice159 = state.slice53 | state.slice139;
        state.slice159 = state.slice103 ^ state.slice159;
        state.slice112 = state.slice53 | state.slice139;
        state.slice104 = ~state.slice139 & state.slice29;
        state.slice67 = state.slice53 | state.slice104;
        state.slice67 = state.slice103 ^ state.slice67;
        // NOT slice53 AND slice139 is worked out again here, and once more for slice129, because
        // each target is overwritten by the XOR that follows it, so no field still holds the bare
        // product.
        state.slice164 = ~state.slice53 & state.slice139;
        state.slice164 = state.slice45 ^ state.slice164;
        state.slice129 = ~state.slice53 & state.slice139;
        state.slice129 = state.slice29 ^ state.slice129;
        // slice82 here, like slice72 just below, is read before this method assigns it, so the
        // right-hand side uses the value the state held on entry. After this statement the name
        // holds new contents.
        state.slice82 = ~state.slice34 & state.slice82;
        state.slice82 = state.slice99 ^ state.slice82;
        state.slice72 = state.slice34 | state.slice72;
        state.slice72 = state.slice100 ^ state.slice72;
        // slice72 ends as slice82 XOR (slice50 AND NOT (slice100 XOR (slice34 OR slice72))) and is
        // folded into slice7. slice7 then serves as a mask for many steps below and gets a second
        // XOR near the end, so the readers in between see only this first update.
        state.slice72 = ~state.slice72 & state.slice50;
        state.slice72 = state.slice82 ^ state.slice72;
        state.slice7 = state.slice72 ^ state.slice7;
        // Once slice7 has absorbed it, slice72 is free and is reused. The same scratch name holds
        // unrelated values many times over in this method, which is why no statement can be moved
        // past a later write to the fields it reads.
        state.slice72 = state.slice26 & state.slice34;
        state.slice72 = state.slice2 ^ state.slice72;
        // A chain of XOR-into updates: slice133, slice73, slice85 and then slice25 each absorb the
        // new value of the one before. slice25 ends as its old value XOR the entry values of
        // slice85, slice73 and slice133 XOR the new slice72.
        state.slice133 = state.slice72 ^ state.slice133;
        state.slice73 = state.slice133 ^ state.slice73;
        state.slice85 = state.slice73 ^ state.slice85;
        state.slice25 = state.slice85 ^ state.slice25;
        // After the chain, slice85 and slice73 are no longer needed in their chained form, so they
        // are reused for slice17 AND NOT slice25 and slice25 OR slice17.
        state.slice85 = ~state.slice25 & state.slice17;
        state.slice73 = state.slice25 | state.slice17;
        // (slice25 OR slice17) XOR slice17 equals slice25 AND NOT slice17, and the two ANDs that
        // follow narrow it to slice25 AND NOT slice17 AND slice33 AND NOT slice9. Example: 25=1,
        // 17=0, 33=1, 9=0 gives 1, and flipping any one of these inputs gives 0.
        state.slice133 = state.slice25 | state.slice17;
        state.slice133 = state.slice17 ^ state.slice133;
        state.slice133 = ~state.slice133 & state.slice33;
        state.slice133 = ~state.slice9 & state.slice133;
        state.slice106 = state.slice25 | state.slice106;
        state.slice117 = ~state.slice34 & state.slice117;
        state.slice117 = state.slice155 ^ state.slice117;
        // slice132 absorbs slice117, then slice57 absorbs slice132. This is the first of two
        // updates to slice57; every mask use between them reads this intermediate value, not the
        // entry value or the final one.
        state.slice132 = state.slice117 ^ state.slice132;
        state.slice57 = state.slice132 ^ state.slice57;
        // slice132 is reset to slice57 AND slice41. slice147 then becomes slice57 XOR ((entry
        // slice147 XOR that product) OR slice3).
        state.slice132 = state.slice57 & state.slice41;
        state.slice147 = state.slice132 ^ state.slice147;
        state.slice147 = state.slice147 | state.slice3;
        state.slice147 = state.slice57 ^ state.slice147;
        state.slice117 = state.slice33 & state.slice132;
        state.slice117 = state.slice132 ^ state.slice117;
        state.slice102 = state.slice117 ^ state.slice102;
        state.slice102 = state.slice25 | state.slice102;
        // slice132 still holds slice57 AND slice41, so NOT slice132 AND slice41 reduces to slice41
        // AND NOT slice57. Example: slice41=1, slice57=1 gives 0; slice41=1, slice57=0 gives 1;
        // slice41=0 gives 0.
        state.slice117 = ~state.slice132 & state.slice41;
        state.slice155 = ~state.slice117 & state.slice33;
        state.slice72 = ~state.slice117 & state.slice33;
        state.slice72 = ~state.slice72 & state.slice3;
        // The entry value of slice82 was used up earlier, so the name is reused for slice117 XOR
        // slice33, which later XORs read twice.
        state.slice82 = state.slice117 ^ state.slice33;
        // slice100 ends as slice33 AND slice41 AND NOT slice57, and slice99 takes slice3 AND NOT
        // that product. Both are combined with slice138 further down.
        state.slice100 = ~state.slice57 & state.slice41;
        state.slice100 = state.slice33 & state.slice100;
        state.slice99 = ~state.slice100 & state.slice3;
        // slice119 first absorbs slice57 for the slice74 chain. Only after that chain is done is
        // it reused for slice33 AND slice57, and slice56 keeps the part of that where slice3 is 0.
        state.slice119 = state.slice57 ^ state.slice119;
        state.slice74 = state.slice119 | state.slice3;
        state.slice74 = state.slice25 | state.slice74;
        state.slice74 = state.slice119 ^ state.slice74;
        state.slice74 = state.slice49 | state.slice74;
        state.slice119 = state.slice33 & state.slice57;
        state.slice56 = ~state.slice3 & state.slice119;
        state.slice124 = ~state.slice41 & state.slice57;
        state.slice154 = state.slice124 ^ state.slice154;
        state.slice124 = state.slice3 & state.slice154;
        state.slice124 = state.slice25 | state.slice124;
        // slice138 = slice57 OR slice41 is kept because three later steps read it: the XOR into
        // slice66, the XOR into slice99 and the start of the second slice124 chain.
        state.slice138 = state.slice57 | state.slice41;
        state.slice66 = state.slice138 ^ state.slice66;
        state.slice72 = state.slice66 ^ state.slice72;
        state.slice102 = state.slice72 ^ state.slice102;
        state.slice99 = state.slice138 ^ state.slice99;
        state.slice99 = ~state.slice25 & state.slice99;
        state.slice72 = ~state.slice57 & state.slice3;
        // slice66 = slice57 XOR slice41 feeds the next several groups, the last being the XOR into
        // slice144. It is not reassigned in this method, so those readers all see this value.
        state.slice66 = state.slice57 ^ state.slice41;
        // slice81 is built up over eight steps. They alternate ANDs with slice33 and slice3, an
        // AND-NOT with slice25 and an OR with slice49 with XORs of partials from above. The result
        // is then folded into slice105, whose later mask uses see this update.
        state.slice81 = state.slice33 & state.slice66;
        state.slice81 = state.slice117 ^ state.slice81;
        state.slice81 = ~state.slice81 & state.slice3;
        state.slice81 = state.slice119 ^ state.slice81;
        state.slice81 = ~state.slice25 & state.slice81;
        state.slice81 = state.slice56 ^ state.slice81;
        state.slice81 = state.slice49 | state.slice81;
        state.slice81 = state.slice102 ^ state.slice81;
        state.slice105 = state.slice81 ^ state.slice105;
        state.slice143 = state.slice66 ^ state.slice143;
        // XOR with slice3 flips slice143 exactly in the bit positions where slice3 is 1, and
        // leaves the others as the step before set them.
        state.slice143 = state.slice143 ^ state.slice3;
        // slice155 is rebuilt three times in a row from slice66. Each version is used (into
        // slice106, slice99 and slice124) before the next one overwrites it, so the three groups
        // must keep this order.
        state.slice155 = state.slice66 ^ state.slice155;
        state.slice155 = ~state.slice3 & state.slice155;
        state.slice155 = state.slice82 ^ state.slice155;
        state.slice106 = state.slice155 ^ state.slice106;
        state.slice155 = state.slice3 & state.slice66;
        state.slice155 = state.slice82 ^ state.slice155;
        state.slice99 = state.slice155 ^ state.slice99;
        state.slice155 = state.slice33 & state.slice66;
        state.slice155 = state.slice132 ^ state.slice155;
        state.slice155 = state.slice155 | state.slice3;
        state.slice155 = state.slice154 ^ state.slice155;
        state.slice124 = state.slice155 ^ state.slice124;
        state.slice124 = ~state.slice49 & state.slice124;
        state.slice124 = state.slice106 ^ state.slice124;
        // slice0 absorbs the slice124 result. From here on slice0 is used as a mask or OR term in
        // many later products, all of which see this updated value.
        state.slice0 = state.slice124 ^ state.slice0;
        state.slice124 = ~state.slice66 & state.slice33;
        state.slice124 = state.slice138 ^ state.slice124;
        state.slice124 = state.slice124 | state.slice3;
        state.slice124 = state.slice100 ^ state.slice124;
        state.slice124 = ~state.slice25 & state.slice124;
        state.slice124 = state.slice143 ^ state.slice124;
        state.slice74 = state.slice124 ^ state.slice74;
        // slice14 is written here and read nowhere later in this method, so this XOR is its whole
        // share of the call.
        state.slice14 = state.slice74 ^ state.slice14;
        state.slice144 = state.slice66 ^ state.slice144;
        state.slice72 = state.slice144 ^ state.slice72;
        state.slice72 = state.slice25 | state.slice72;
        state.slice72 = state.slice147 ^ state.slice72;
        state.slice72 = state.slice72 | state.slice49;
        state.slice72 = state.slice99 ^ state.slice72;
        // slice36 takes its update, and slice72 is reused to hold slice6 OR slice36. That value
        // stays untouched until it is XORed with slice59 much further on.
        state.slice36 = state.slice72 ^ state.slice36;
        state.slice72 = state.slice6 | state.slice36;
        // slice59 becomes slice18 XOR (slice130 OR entry slice59), and slice48 absorbs it. That
        // slice48 value then masks several later steps and is XORed into slice149, until slice48
        // is reassigned far below.
        state.slice59 = state.slice130 | state.slice59;
        state.slice59 = state.slice18 ^ state.slice59;
        state.slice48 = state.slice59 ^ state.slice48;
        // Each of these groups reads its own entry value masked by slice48, in the form x AND
        // slice48 or NOT x AND slice48, then mixes in another field. Example: where slice48 is 0,
        // slice70 is cleared, so it simply becomes slice123 in that bit.
        state.slice70 = state.slice70 & state.slice48;
        state.slice70 = state.slice123 ^ state.slice70;
        state.slice150 = ~state.slice150 & state.slice48;
        state.slice150 = state.slice122 ^ state.slice150;
        state.slice150 = ~state.slice86 & state.slice150;
        state.slice131 = ~state.slice131 & state.slice48;
        state.slice131 = state.slice153 ^ state.slice131;
        state.slice93 = ~state.slice93 & state.slice48;
        state.slice93 = state.slice114 ^ state.slice93;
        state.slice93 = state.slice86 | state.slice93;
        state.slice93 = state.slice70 ^ state.slice93;
        // slice37 absorbs slice93 and becomes the main selector for the long block that follows.
        // It gets a second XOR later, and steps after that see a different slice37.
        state.slice37 = state.slice93 ^ state.slice37;
        state.slice93 = state.slice37 | state.slice103;
        // slice157 has not been assigned earlier in this method, so this reads its entry value.
        state.slice93 = state.slice157 ^ state.slice93;
        state.slice93 = ~state.slice93 & state.slice7;
        // slice141, the parity of slice29, slice45 and slice53, now also takes in slice37.
        state.slice141 = state.slice141 ^ state.slice37;
        state.slice157 = ~state.slice146 & state.slice37;
        state.slice157 = state.slice140 ^ state.slice157;
        state.slice70 = state.slice157 & state.slice7;
        state.slice70 = state.slice157 ^ state.slice70;
        state.slice70 = ~state.slice70 & state.slice61;
        state.slice112 = state.slice37 | state.slice112;
        state.slice112 = state.slice77 ^ state.slice112;
        state.slice112 = state.slice7 & state.slice112;
        state.slice159 = ~state.slice37 & state.slice159;
        state.slice159 = state.slice89 ^ state.slice159;
        state.slice159 = ~state.slice159 & state.slice7;
        // slice118 still holds slice103 XOR (slice53 OR slice45) from the start. Here it is masked
        // by slice37 and XORed with slice146, then combined into slice159.
        state.slice118 = ~state.slice118 & state.slice37;
        state.slice118 = state.slice146 ^ state.slice118;
        state.slice159 = state.slice118 ^ state.slice159;
        state.slice158 = ~state.slice37 & state.slice158;
        state.slice158 = state.slice53 ^ state.slice158;
        state.slice93 = state.slice158 ^ state.slice93;
        state.slice93 = state.slice61 & state.slice93;
        state.slice140 = ~state.slice37 & state.slice140;
        state.slice140 = state.slice139 ^ state.slice140;
        state.slice140 = ~state.slice140 & state.slice7;
        state.slice140 = state.slice141 ^ state.slice140;
        state.slice93 = state.slice140 ^ state.slice93;
        // slice2 takes its update. Several fields then take slice135 OR slice2 at once, because
        // each gets a different follow-up: slice93, slice140 and slice158 below. The slice118 pair
        // reduces to slice2 AND NOT slice135, since (a OR b) XOR b equals a AND NOT b.
        state.slice2 = state.slice93 ^ state.slice2;
        state.slice93 = state.slice135 | state.slice2;
        state.slice140 = state.slice135 | state.slice2;
        state.slice141 = state.slice135 & ~state.slice2;
        state.slice158 = state.slice135 | state.slice2;
        state.slice118 = state.slice2 | state.slice135;
        state.slice118 = state.slice135 ^ state.slice118;
        // slice103, slice67 and slice146 are each ORed or ANDed with slice37 and then mixed with
        // an earlier partial. In each case the old value is read on the right before it is
        // replaced.
        state.slice103 = state.slice37 | state.slice103;
        state.slice103 = state.slice149 ^ state.slice103;
        state.slice67 = state.slice37 | state.slice67;
        state.slice67 = state.slice146 ^ state.slice67;
        state.slice112 = state.slice67 ^ state.slice112;
        state.slice67 = ~state.slice37 & state.slice21;
        state.slice146 = ~state.slice37 & state.slice146;
        state.slice146 = state.slice164 ^ state.slice146;
        // slice164 = slice37 OR slice5 is read by both slice149 and slice89 before it is narrowed.
        // NOT slice5 AND (slice37 OR slice5) reduces to slice37 AND NOT slice5.
        state.slice164 = state.slice37 | state.slice5;
        state.slice149 = state.slice21 & state.slice164;
        state.slice89 = state.slice21 & state.slice164;
        state.slice164 = ~state.slice5 & state.slice164;
        state.slice149 = state.slice164 ^ state.slice149;
        state.slice149 = ~state.slice149 & state.slice29;
        state.slice164 = ~state.slice37 & state.slice21;
        state.slice157 = state.slice37 & state.slice21;
        // slice114 = slice5 AND NOT slice37 feeds slice89 and slice101 before it is refined into
        // slice5 XOR (slice21 AND slice114).
        state.slice114 = ~state.slice37 & state.slice5;
        state.slice89 = state.slice114 ^ state.slice89;
        state.slice101 = state.slice89 ^ state.slice101;
        state.slice101 = state.slice84 & state.slice101;
        state.slice114 = state.slice21 & state.slice114;
        state.slice114 = state.slice5 ^ state.slice114;
        state.slice89 = state.slice37 & state.slice5;
        state.slice157 = state.slice89 ^ state.slice157;
        state.slice157 = ~state.slice157 & state.slice29;
        state.slice157 = state.slice114 ^ state.slice157;
        state.slice153 = state.slice21 & state.slice89;
        state.slice153 = ~state.slice153 & state.slice29;
        state.slice153 = state.slice120 ^ state.slice153;
        state.slice101 = state.slice153 ^ state.slice101;
        // slice153 takes slice101 OR slice121 before slice101 is replaced by slice121 AND
        // slice101. Swapping the two lines would make slice153 read the narrowed value.
        state.slice153 = state.slice101 | state.slice121;
        state.slice101 = state.slice121 & state.slice101;
        state.slice120 = ~state.slice89 & state.slice21;
        state.slice120 = ~state.slice120 & state.slice29;
        state.slice122 = ~state.slice89 & state.slice21;
        state.slice122 = state.slice37 ^ state.slice122;
        state.slice96 = state.slice122 ^ state.slice96;
        state.slice96 = ~state.slice96 & state.slice84;
        state.slice164 = state.slice89 ^ state.slice164;
        state.slice122 = state.slice164 & state.slice29;
        state.slice122 = state.slice114 ^ state.slice122;
        state.slice122 = ~state.slice122 & state.slice84;
        state.slice164 = state.slice164 & state.slice29;
        // slice89 holds slice37 AND slice5 here, from its last assignment above. So NOT slice89
        // AND slice5 reduces to slice5 AND NOT slice37, and the XOR into slice67 uses that.
        state.slice89 = ~state.slice89 & state.slice5;
        state.slice67 = state.slice89 ^ state.slice67;
        state.slice164 = state.slice67 ^ state.slice164;
        state.slice164 = ~state.slice164 & state.slice84;
        state.slice164 = state.slice157 ^ state.slice164;
        state.slice89 = ~state.slice89 & state.slice21;
        state.slice89 = state.slice37 ^ state.slice89;
        state.slice149 = state.slice89 ^ state.slice149;
        state.slice96 = state.slice149 ^ state.slice96;
        state.slice149 = state.slice96 | state.slice121;
        state.slice149 = state.slice164 ^ state.slice149;
        // slice48 still holds its value from the XOR with slice59 above, because it is reassigned
        // only much later. This XOR depends on that order.
        state.slice149 = state.slice149 ^ state.slice48;
        // slice158 still holds slice135 OR slice2, so the AND-NOT keeps only bits where slice149
        // is 1 and both slice135 and slice2 are 0.
        state.slice158 = ~state.slice158 & state.slice149;
        state.slice96 = state.slice121 & state.slice96;
        state.slice96 = state.slice164 ^ state.slice96;
        // slice34 takes its update. Its earlier mask uses read the entry value; every read from
        // here on, starting with the AND-NOT into slice96, sees this new one.
        state.slice34 = state.slice96 ^ state.slice34;
        state.slice96 = ~state.slice34 & state.slice118;
        state.slice120 = state.slice89 ^ state.slice120;
        state.slice122 = state.slice120 ^ state.slice122;
        state.slice101 = state.slice122 ^ state.slice101;
        state.slice52 = state.slice101 ^ state.slice52;
        state.slice153 = state.slice122 ^ state.slice153;
        state.slice62 = state.slice153 ^ state.slice62;
        // The pair gives slice0 OR slice62, since (NOT a AND b) XOR a equals a OR b. Example:
        // slice0=0, slice62=1 gives 1 XOR 0 = 1; slice0=1 gives 0 XOR 1 = 1; both 0 gives 0.
        state.slice153 = ~state.slice0 & state.slice62;
        state.slice153 = state.slice0 ^ state.slice153;
        state.slice122 = state.slice0 & state.slice62;
        state.slice88 = state.slice37 | state.slice88;
        state.slice88 = state.slice129 ^ state.slice88;
        state.slice88 = ~state.slice88 & state.slice7;
        state.slice88 = state.slice146 ^ state.slice88;
        state.slice70 = state.slice88 ^ state.slice70;
        state.slice22 = state.slice70 ^ state.slice22;
        state.slice98 = state.slice37 | state.slice98;
        state.slice98 = state.slice77 ^ state.slice98;
        state.slice98 = ~state.slice98 & state.slice7;
        state.slice98 = state.slice104 ^ state.slice98;
        state.slice98 = ~state.slice98 & state.slice61;
        state.slice98 = state.slice112 ^ state.slice98;
        // slice4 takes its update, and then products of slice4 and slice20 are formed. slice112
        // and slice70 both reduce to slice20 AND NOT slice4, slice104 and slice101 both to slice4
        // AND NOT slice20, and slice146 is their XOR.
        state.slice4 = state.slice98 ^ state.slice4;
        state.slice98 = state.slice4 & state.slice20;
        state.slice112 = ~state.slice98 & state.slice20;
        state.slice104 = ~state.slice20 & state.slice4;
        state.slice77 = ~state.slice36 & state.slice104;
        state.slice70 = ~state.slice4 & state.slice20;
        state.slice88 = state.slice70 & state.slice36;
        state.slice146 = state.slice4 ^ state.slice20;
        state.slice129 = state.slice20 | state.slice4;
        state.slice101 = ~state.slice20 & state.slice129;
        state.slice139 = state.slice37 | state.slice139;
        state.slice139 = state.slice113 ^ state.slice139;
        state.slice139 = state.slice139 & state.slice7;
        state.slice139 = state.slice103 ^ state.slice139;
        state.slice139 = state.slice139 & state.slice61;
        state.slice139 = state.slice159 ^ state.slice139;
        state.slice16 = state.slice139 ^ state.slice16;
        state.slice107 = ~state.slice107 & state.slice48;
        state.slice107 = state.slice13 ^ state.slice107;
        state.slice107 = state.slice86 | state.slice107;
        state.slice111 = state.slice111 & state.slice48;
        state.slice111 = state.slice110 ^ state.slice111;
        state.slice150 = state.slice111 ^ state.slice150;
        // slice15 absorbs slice150, and slice150 is then reused for slice15 XOR slice39, which
        // slice31 masks next.
        state.slice15 = state.slice150 ^ state.slice15;
        state.slice150 = state.slice15 ^ state.slice39;
        state.slice111 = state.slice150 & state.slice31;
        state.slice111 = state.slice151 ^ state.slice111;
        state.slice71 = state.slice111 ^ state.slice71;
        // slice111 = slice15 AND NOT slice61, so slice61 OR slice111 equals slice61 OR slice15.
        // That is then masked by NOT slice39.
        state.slice111 = ~state.slice61 & state.slice15;
        state.slice151 = state.slice61 | state.slice111;
        state.slice151 = ~state.slice39 & state.slice151;
        // The pair reduces to slice111 AND slice39, by x XOR (NOT y AND x) = x AND y; then slice31
        // masks it.
        state.slice110 = ~state.slice39 & state.slice111;
        state.slice110 = state.slice111 ^ state.slice110;
        state.slice110 = state.slice110 & state.slice31;
        state.slice13 = state.slice111 ^ state.slice39;
        state.slice13 = state.slice31 & state.slice13;
        state.slice111 = state.slice39 | state.slice111;
        state.slice139 = state.slice15 ^ state.slice61;
        state.slice136 = state.slice139 ^ state.slice136;
        state.slice159 = ~state.slice39 & state.slice15;
        state.slice68 = state.slice159 ^ state.slice68;
        state.slice68 = ~state.slice23 & state.slice68;
        state.slice159 = ~state.slice39 & state.slice15;
        state.slice159 = state.slice139 ^ state.slice159;
        state.slice159 = state.slice159 & state.slice31;
        state.slice159 = state.slice151 ^ state.slice159;
        state.slice159 = state.slice23 | state.slice159;
        state.slice151 = state.slice15 | state.slice61;
        state.slice103 = ~state.slice151 & state.slice31;
        state.slice103 = state.slice150 ^ state.slice103;
        state.slice79 = state.slice103 ^ state.slice79;
        state.slice151 = state.slice39 | state.slice151;
        state.slice151 = state.slice15 ^ state.slice151;
        state.slice103 = ~state.slice15 & state.slice61;
        state.slice150 = ~state.slice103 & state.slice61;
        state.slice150 = state.slice39 | state.slice150;
        state.slice150 = state.slice103 ^ state.slice150;
        state.slice150 = state.slice31 & state.slice150;
        state.slice150 = state.slice139 ^ state.slice150;
        state.slice160 = state.slice150 ^ state.slice160;
        state.slice76 = state.slice103 ^ state.slice76;
        state.slice76 = ~state.slice23 & state.slice76;
        state.slice76 = state.slice110 ^ state.slice76;
        state.slice76 = ~state.slice76 & state.slice7;
        state.slice76 = state.slice79 ^ state.slice76;
        // slice32 takes its update, and products of slice16, slice32 and slice0 follow. slice76 is
        // slice32 AND NOT slice16, so NOT slice76 AND slice32 reduces to slice32 AND slice16.
        state.slice32 = state.slice76 ^ state.slice32;
        state.slice76 = ~state.slice16 & state.slice32;
        state.slice79 = ~state.slice76 & state.slice32;
        state.slice110 = state.slice0 | state.slice32;
        state.slice150 = state.slice16 & state.slice32;
        state.slice139 = state.slice150 & state.slice0;
        state.slice113 = state.slice16 | state.slice32;
        // slice120 = slice16 AND NOT slice32, so slice120 OR slice32 equals slice16 OR slice32.
        state.slice120 = ~state.slice32 & state.slice16;
        state.slice89 = state.slice120 | state.slice32;
        state.slice164 = state.slice16 ^ state.slice32;
        state.slice157 = state.slice0 | state.slice164;
        state.slice103 = state.slice39 | state.slice103;
        state.slice13 = state.slice103 ^ state.slice13;
        state.slice142 = state.slice13 ^ state.slice142;
        state.slice142 = state.slice7 & state.slice142;
        state.slice142 = state.slice160 ^ state.slice142;
        // slice50 absorbs slice142. Its earlier mask use read the entry value, and later mask uses
        // read this one.
        state.slice50 = state.slice142 ^ state.slice50;
        state.slice142 = state.slice15 & state.slice61;
        state.slice111 = state.slice142 ^ state.slice111;
        state.slice111 = state.slice31 | state.slice111;
        state.slice111 = state.slice128 ^ state.slice111;
        state.slice94 = state.slice111 ^ state.slice94;
        state.slice94 = state.slice94 & state.slice7;
        state.slice94 = state.slice71 ^ state.slice94;
        // slice28 takes its update. slice94 is reused and becomes slice36 AND NOT slice28 AND NOT
        // slice6.
        state.slice28 = state.slice94 ^ state.slice28;
        state.slice94 = state.slice28 | state.slice6;
        state.slice94 = ~state.slice94 & state.slice36;
        state.slice71 = state.slice28 | state.slice36;
        state.slice111 = state.slice28 | state.slice6;
        state.slice128 = ~state.slice28 & state.slice6;
        // slice160 reads slice128 before slice128 is overwritten by the same expression, so both
        // end as slice6 AND NOT slice28 AND NOT slice36.
        state.slice160 = ~state.slice36 & state.slice128;
        state.slice128 = ~state.slice36 & state.slice128;
        state.slice13 = ~state.slice28 & state.slice6;
        state.slice142 = ~state.slice39 & state.slice142;
        state.slice103 = state.slice142 & state.slice31;
        state.slice103 = state.slice136 ^ state.slice103;
        state.slice68 = state.slice103 ^ state.slice68;
        state.slice68 = ~state.slice68 & state.slice7;
        state.slice142 = ~state.slice142 & state.slice31;
        state.slice142 = state.slice151 ^ state.slice142;
        state.slice159 = state.slice142 ^ state.slice159;
        state.slice68 = state.slice159 ^ state.slice68;
        // slice54 absorbs slice68, and slice68 is then reused for slice54 AND NOT slice0.
        state.slice54 = state.slice68 ^ state.slice54;
        state.slice68 = ~state.slice0 & state.slice54;
        state.slice115 = ~state.slice115 & state.slice48;
        state.slice115 = state.slice95 ^ state.slice115;
        state.slice107 = state.slice115 ^ state.slice107;
        // slice19 absorbs slice107 and selects the block of products that follows, up to its
        // second update by slice93.
        state.slice19 = state.slice107 ^ state.slice19;
        state.slice107 = ~state.slice19 & state.slice3;
        state.slice107 = state.slice134 ^ state.slice107;
        state.slice107 = ~state.slice11 & state.slice107;
        state.slice162 = state.slice19 | state.slice162;
        state.slice162 = state.slice91 ^ state.slice162;
        state.slice162 = state.slice162 ^ state.slice11;
        state.slice115 = ~state.slice19 & state.slice92;
        state.slice115 = state.slice116 ^ state.slice115;
        state.slice95 = state.slice19 | state.slice91;
        state.slice95 = state.slice3 ^ state.slice95;
        state.slice108 = state.slice95 ^ state.slice108;
        state.slice95 = ~state.slice19 & state.slice35;
        state.slice95 = state.slice92 ^ state.slice95;
        state.slice95 = state.slice95 & state.slice11;
        state.slice159 = state.slice19 | state.slice35;
        state.slice159 = state.slice91 ^ state.slice159;
        state.slice159 = state.slice11 | state.slice159;
        state.slice142 = state.slice19 | state.slice35;
        state.slice151 = state.slice116 ^ state.slice19;
        state.slice151 = ~state.slice151 & state.slice11;
        state.slice151 = state.slice142 ^ state.slice151;
        state.slice151 = state.slice57 | state.slice151;
        state.slice142 = ~state.slice19 & state.slice3;
        state.slice142 = state.slice11 | state.slice142;
        // The pair reduces to slice134 AND slice19. This value feeds the slice126, slice107,
        // slice95 and slice161 groups before slice103 is reused.
        state.slice103 = ~state.slice19 & state.slice134;
        state.slice103 = state.slice134 ^ state.slice103;
        state.slice126 = state.slice103 ^ state.slice126;
        state.slice126 = state.slice57 | state.slice126;
        state.slice107 = state.slice103 ^ state.slice107;
        state.slice107 = state.slice57 | state.slice107;
        state.slice95 = state.slice103 ^ state.slice95;
        state.slice95 = ~state.slice57 & state.slice95;
        state.slice95 = state.slice19 ^ state.slice95;
        state.slice95 = ~state.slice95 & state.slice27;
        state.slice161 = state.slice103 ^ state.slice161;
        state.slice103 = state.slice11 | state.slice19;
        state.slice151 = state.slice103 ^ state.slice151;
        state.slice151 = ~state.slice151 & state.slice27;
        state.slice103 = ~state.slice19 & state.slice116;
        state.slice103 = state.slice35 ^ state.slice103;
        state.slice103 = state.slice103 & state.slice11;
        state.slice103 = state.slice35 ^ state.slice103;
        state.slice103 = state.slice57 | state.slice103;
        state.slice136 = state.slice19 | state.slice91;
        state.slice134 = ~state.slice19 & state.slice134;
        state.slice134 = state.slice92 ^ state.slice134;
        state.slice75 = state.slice134 ^ state.slice75;
        state.slice75 = ~state.slice57 & state.slice75;
        state.slice75 = state.slice162 ^ state.slice75;
        state.slice162 = ~state.slice19 & state.slice125;
        state.slice162 = state.slice3 ^ state.slice162;
        state.slice162 = state.slice162 & state.slice11;
        state.slice162 = state.slice136 ^ state.slice162;
        state.slice126 = state.slice162 ^ state.slice126;
        state.slice116 = ~state.slice19 & state.slice116;
        state.slice116 = state.slice91 ^ state.slice116;
        state.slice91 = ~state.slice116 & state.slice11;
        state.slice91 = state.slice115 ^ state.slice91;
        state.slice103 = state.slice91 ^ state.slice103;
        state.slice151 = state.slice103 ^ state.slice151;
        // slice42 takes the accumulated slice151 chain; a few steps on, slice38 takes the slice95
        // chain in the same way.
        state.slice42 = state.slice151 ^ state.slice42;
        state.slice142 = state.slice116 ^ state.slice142;
        state.slice107 = state.slice142 ^ state.slice107;
        state.slice95 = state.slice107 ^ state.slice95;
        state.slice38 = state.slice95 ^ state.slice38;
        state.slice163 = state.slice19 | state.slice163;
        state.slice163 = state.slice125 ^ state.slice163;
        state.slice159 = state.slice163 ^ state.slice159;
        state.slice159 = ~state.slice57 & state.slice159;
        state.slice159 = state.slice161 ^ state.slice159;
        state.slice159 = ~state.slice159 & state.slice27;
        state.slice159 = state.slice126 ^ state.slice159;
        // slice24 takes its update, and the block that follows forms products of slice24 with
        // slice2, slice135, slice32, slice149 and slice0.
        state.slice24 = state.slice159 ^ state.slice24;
        state.slice159 = state.slice2 | state.slice24;
        state.slice93 = state.slice159 ^ state.slice93;
        state.slice158 = state.slice93 ^ state.slice158;
        state.slice158 = ~state.slice158 & state.slice32;
        state.slice159 = state.slice135 | state.slice159;
        state.slice159 = state.slice149 | state.slice159;
        state.slice89 = state.slice24 & state.slice89;
        state.slice89 = state.slice32 ^ state.slice89;
        state.slice126 = state.slice135 | state.slice24;
        state.slice161 = state.slice24 & state.slice120;
        // slice125 = slice2 XOR slice24 is kept for several later reads, among them the slice95,
        // slice107, slice142 and slice116 terms.
        state.slice125 = state.slice2 ^ state.slice24;
        state.slice95 = state.slice149 | state.slice125;
        state.slice107 = ~state.slice135 & state.slice125;
        state.slice107 = state.slice2 ^ state.slice107;
        state.slice142 = state.slice125 ^ state.slice135;
        state.slice116 = ~state.slice135 & state.slice125;
        state.slice151 = state.slice24 & state.slice32;
        state.slice151 = state.slice0 | state.slice151;
        state.slice151 = state.slice89 ^ state.slice151;
        // slice89 = slice2 AND NOT slice24, so slice89 OR slice24 equals slice2 OR slice24.
        state.slice89 = ~state.slice24 & state.slice2;
        state.slice103 = ~state.slice135 & state.slice89;
        state.slice103 = ~state.slice149 & state.slice103;
        state.slice159 = state.slice89 ^ state.slice159;
        state.slice159 = ~state.slice159 & state.slice32;
        state.slice91 = state.slice89 | state.slice24;
        state.slice115 = state.slice91 ^ state.slice135;
        state.slice103 = state.slice115 ^ state.slice103;
        state.slice89 = ~state.slice149 & state.slice89;
        state.slice89 = state.slice93 ^ state.slice89;
        state.slice89 = state.slice32 & state.slice89;
        state.slice89 = state.slice103 ^ state.slice89;
        // slice103 = slice24 AND slice2. The slice115 pair that follows reduces to slice103 AND
        // slice135.
        state.slice103 = state.slice24 & state.slice2;
        state.slice93 = ~state.slice149 & state.slice103;
        state.slice93 = state.slice107 ^ state.slice93;
        state.slice93 = ~state.slice93 & state.slice32;
        state.slice115 = ~state.slice135 & state.slice103;
        state.slice115 = state.slice103 ^ state.slice115;
        state.slice95 = state.slice115 ^ state.slice95;
        state.slice95 = ~state.slice95 & state.slice32;
        state.slice115 = ~state.slice149 & state.slice115;
        state.slice115 = state.slice126 ^ state.slice115;
        state.slice93 = state.slice115 ^ state.slice93;
        state.slice103 = state.slice149 | state.slice103;
        state.slice103 = state.slice142 ^ state.slice103;
        state.slice159 = state.slice103 ^ state.slice159;
        state.slice103 = state.slice164 ^ state.slice24;
        state.slice142 = ~state.slice120 & state.slice24;
        state.slice142 = state.slice150 ^ state.slice142;
        state.slice115 = state.slice24 & state.slice150;
        state.slice157 = state.slice115 ^ state.slice157;
        state.slice115 = ~state.slice135 & state.slice24;
        state.slice140 = state.slice24 ^ state.slice140;
        state.slice126 = ~state.slice140 & state.slice149;
        state.slice126 = state.slice107 ^ state.slice126;
        state.slice95 = state.slice126 ^ state.slice95;
        // (NOT slice164 AND slice24) XOR slice164 equals slice164 OR slice24.
        state.slice126 = ~state.slice164 & state.slice24;
        state.slice126 = state.slice164 ^ state.slice126;
        state.slice113 = ~state.slice113 & state.slice24;
        state.slice113 = state.slice120 ^ state.slice113;
        state.slice107 = ~state.slice2 & state.slice24;
        state.slice162 = ~state.slice107 & state.slice24;
        state.slice136 = state.slice135 | state.slice162;
        state.slice136 = state.slice125 ^ state.slice136;
        state.slice136 = ~state.slice149 & state.slice136;
        state.slice136 = state.slice140 ^ state.slice136;
        state.slice158 = state.slice136 ^ state.slice158;
        state.slice116 = state.slice162 ^ state.slice116;
        state.slice115 = state.slice162 ^ state.slice115;
        // The slice162 pair reduces to slice107 AND slice135, and the slice140 pair to slice135
        // AND NOT slice107.
        state.slice162 = ~state.slice135 & state.slice107;
        state.slice162 = state.slice107 ^ state.slice162;
        state.slice136 = ~state.slice162 & state.slice32;
        state.slice140 = state.slice135 | state.slice107;
        state.slice140 = state.slice107 ^ state.slice140;
        state.slice140 = ~state.slice140 & state.slice149;
        state.slice140 = state.slice125 ^ state.slice140;
        state.slice136 = state.slice140 ^ state.slice136;
        state.slice140 = state.slice149 | state.slice107;
        state.slice140 = state.slice115 ^ state.slice140;
        state.slice140 = state.slice32 & state.slice140;
        state.slice140 = state.slice162 ^ state.slice140;
        state.slice107 = state.slice135 | state.slice107;
        state.slice107 = state.slice91 ^ state.slice107;
        state.slice107 = state.slice149 | state.slice107;
        state.slice107 = state.slice116 ^ state.slice107;
        state.slice107 = state.slice107 ^ state.slice32;
        // This group combines the slice16 and slice32 products from above with slice24 and slice0.
        // Each target's old value is read on the right before it is replaced.
        state.slice116 = ~state.slice76 & state.slice24;
        state.slice116 = state.slice79 ^ state.slice116;
        state.slice91 = state.slice0 | state.slice116;
        state.slice91 = state.slice113 ^ state.slice91;
        state.slice116 = state.slice0 | state.slice116;
        state.slice116 = state.slice76 ^ state.slice116;
        state.slice113 = ~state.slice32 & state.slice24;
        state.slice113 = state.slice120 ^ state.slice113;
        state.slice113 = state.slice0 | state.slice113;
        state.slice113 = state.slice142 ^ state.slice113;
        state.slice79 = ~state.slice79 & state.slice24;
        state.slice79 = state.slice164 ^ state.slice79;
        state.slice79 = state.slice0 | state.slice79;
        state.slice79 = state.slice161 ^ state.slice79;
        // The pair gives slice32 OR slice24, by (NOT a AND b) XOR a = a OR b.
        state.slice161 = ~state.slice32 & state.slice24;
        state.slice161 = state.slice32 ^ state.slice161;
        state.slice164 = ~state.slice0 & state.slice161;
        state.slice164 = state.slice24 ^ state.slice164;
        state.slice161 = state.slice0 | state.slice161;
        state.slice76 = state.slice76 & state.slice24;
        state.slice76 = state.slice32 ^ state.slice76;
        state.slice161 = state.slice76 ^ state.slice161;
        state.slice142 = state.slice0 | state.slice76;
        state.slice142 = state.slice103 ^ state.slice142;
        state.slice120 = ~state.slice32 & state.slice24;
        state.slice120 = state.slice0 | state.slice120;
        state.slice120 = state.slice126 ^ state.slice120;
        state.slice150 = state.slice24 & state.slice150;
        state.slice150 = state.slice16 ^ state.slice150;
        state.slice150 = state.slice0 & state.slice150;
        state.slice150 = state.slice103 ^ state.slice150;
        // slice163 still holds the value built from slice19 and slice125 above, and slice87 is
        // read here before this method assigns it.
        state.slice87 = state.slice163 ^ state.slice87;
        state.slice87 = state.slice57 | state.slice87;
        state.slice87 = state.slice108 ^ state.slice87;
        state.slice87 = state.slice87 & state.slice27;
        state.slice87 = state.slice75 ^ state.slice87;
        // slice44 takes its update. slice87 = slice44 AND NOT slice6 and slice75 = slice6 AND NOT
        // slice44 follow.
        state.slice44 = state.slice87 ^ state.slice44;
        state.slice87 = ~state.slice6 & state.slice44;
        state.slice75 = ~state.slice44 & state.slice6;
        state.slice108 = ~state.slice28 & state.slice75;
        state.slice108 = state.slice75 ^ state.slice108;
        state.slice108 = ~state.slice36 & state.slice108;
        state.slice75 = ~state.slice28 & state.slice75;
        state.slice75 = state.slice87 ^ state.slice75;
        // slice163 reads slice75 before the same expression overwrites slice75, so both equal
        // slice75 AND NOT slice36.
        state.slice163 = ~state.slice36 & state.slice75;
        state.slice75 = ~state.slice36 & state.slice75;
        state.slice103 = state.slice44 ^ state.slice6;
        state.slice126 = ~state.slice28 & state.slice103;
        // slice162 = slice44 AND slice6, so slice115 becomes slice6 AND NOT slice44, the same as
        // the first slice75 value above.
        state.slice162 = state.slice44 & state.slice6;
        state.slice115 = ~state.slice162 & state.slice6;
        state.slice71 = state.slice115 ^ state.slice71;
        state.slice125 = state.slice28 | state.slice115;
        state.slice125 = state.slice87 ^ state.slice125;
        state.slice125 = state.slice125 ^ state.slice36;
        state.slice111 = state.slice115 ^ state.slice111;
        state.slice134 = ~state.slice36 & state.slice111;
        state.slice75 = state.slice111 ^ state.slice75;
        state.slice13 = state.slice162 ^ state.slice13;
        state.slice160 = state.slice13 ^ state.slice160;
        state.slice92 = ~state.slice28 & state.slice162;
        state.slice92 = ~state.slice36 & state.slice92;
        state.slice92 = state.slice115 ^ state.slice92;
        state.slice115 = state.slice28 | state.slice162;
        // slice67 = slice6 OR slice44. The slice123 pair reduces to slice28 AND NOT slice67 before
        // slice36 is XORed in, and slice87 below becomes slice44 AND NOT slice6.
        state.slice67 = state.slice6 | state.slice44;
        state.slice114 = ~state.slice28 & state.slice67;
        state.slice123 = state.slice28 | state.slice67;
        state.slice123 = state.slice67 ^ state.slice123;
        state.slice123 = state.slice123 ^ state.slice36;
        state.slice59 = state.slice28 | state.slice67;
        state.slice59 = state.slice87 ^ state.slice59;
        state.slice72 = state.slice59 ^ state.slice72;
        state.slice59 = ~state.slice28 & state.slice67;
        state.slice59 = state.slice162 ^ state.slice59;
        state.slice59 = ~state.slice36 & state.slice59;
        state.slice87 = ~state.slice6 & state.slice67;
        state.slice163 = state.slice87 ^ state.slice163;
        state.slice126 = state.slice87 ^ state.slice126;
        state.slice128 = state.slice126 ^ state.slice128;
        state.slice126 = ~state.slice126 & state.slice36;
        state.slice126 = state.slice111 ^ state.slice126;
        state.slice111 = state.slice28 | state.slice87;
        state.slice111 = state.slice162 ^ state.slice111;
        state.slice134 = state.slice111 ^ state.slice134;
        state.slice114 = state.slice87 ^ state.slice114;
        state.slice114 = state.slice36 | state.slice114;
        state.slice114 = state.slice13 ^ state.slice114;
        state.slice67 = state.slice28 | state.slice67;
        state.slice67 = state.slice103 ^ state.slice67;
        state.slice59 = state.slice67 ^ state.slice59;
        // slice48 is reassigned. slice69 and slice78 are read here before any assignment in this
        // method, so their entry values are used.
        state.slice48 = state.slice78 & state.slice48;
        state.slice48 = state.slice69 ^ state.slice48;
        state.slice86 = state.slice48 | state.slice86;
        state.slice86 = state.slice131 ^ state.slice86;
        // slice1 takes its update. slice86 = slice17 AND slice1, so slice131 starts as slice17 AND
        // NOT slice1.
        state.slice1 = state.slice86 ^ state.slice1;
        state.slice86 = state.slice17 & state.slice1;
        state.slice131 = ~state.slice86 & state.slice17;
        state.slice131 = state.slice25 | state.slice131;
        state.slice131 = state.slice33 & state.slice131;
        state.slice73 = state.slice86 ^ state.slice73;
        state.slice73 = ~state.slice73 & state.slice33;
        state.slice133 = state.slice73 ^ state.slice133;
        state.slice133 = state.slice63 | state.slice133;
        state.slice73 = ~state.slice25 & state.slice86;
        state.slice73 = state.slice86 ^ state.slice73;
        state.slice86 = state.slice73 & state.slice33;
        state.slice73 = ~state.slice73 & state.slice33;
        // slice48 is reused for slice1 XOR slice17. slice69 keeps slice25 OR slice48, while
        // slice78 reduces to slice25 AND NOT slice48.
        state.slice48 = state.slice1 ^ state.slice17;
        state.slice69 = state.slice25 | state.slice48;
        state.slice78 = state.slice25 | state.slice48;
        state.slice78 = state.slice48 ^ state.slice78;
        state.slice78 = ~state.slice78 & state.slice33;
        state.slice67 = ~state.slice25 & state.slice48;
        state.slice67 = state.slice48 ^ state.slice67;
        state.slice86 = state.slice67 ^ state.slice86;
        state.slice131 = state.slice67 ^ state.slice131;
        state.slice85 = state.slice48 ^ state.slice85;
        state.slice78 = state.slice85 ^ state.slice78;
        state.slice78 = state.slice9 | state.slice78;
        state.slice78 = state.slice131 ^ state.slice78;
        state.slice78 = state.slice63 | state.slice78;
        // slice131 reads slice85 before slice85 is narrowed to slice85 AND NOT slice33.
        state.slice131 = state.slice85 & state.slice33;
        state.slice85 = ~state.slice33 & state.slice85;
        state.slice48 = state.slice25 | state.slice48;
        state.slice48 = state.slice1 ^ state.slice48;
        state.slice67 = ~state.slice17 & state.slice1;
        state.slice67 = state.slice67 ^ state.slice25;
        state.slice85 = state.slice67 ^ state.slice85;
        state.slice103 = state.slice25 | state.slice1;
        state.slice103 = ~state.slice103 & state.slice33;
        state.slice103 = state.slice48 ^ state.slice103;
        state.slice103 = ~state.slice9 & state.slice103;
        state.slice48 = state.slice1 | state.slice17;
        state.slice13 = state.slice33 & state.slice48;
        state.slice13 = state.slice67 ^ state.slice13;
        state.slice103 = state.slice13 ^ state.slice103;
        state.slice48 = ~state.slice17 & state.slice48;
        state.slice131 = state.slice48 ^ state.slice131;
        state.slice131 = state.slice9 | state.slice131;
        state.slice131 = state.slice86 ^ state.slice131;
        state.slice131 = state.slice63 & state.slice131;
        state.slice65 = state.slice1 | state.slice65;
        state.slice65 = state.slice97 ^ state.slice65;
        // slice60 takes its update. slice65 is reused as slice38 OR slice60, and the block that
        // follows masks partials with slice60 and slice22.
        state.slice60 = state.slice65 ^ state.slice60;
        state.slice65 = state.slice38 | state.slice60;
        state.slice128 = ~state.slice128 & state.slice60;
        state.slice128 = state.slice75 ^ state.slice128;
        state.slice71 = state.slice71 & state.slice60;
        state.slice71 = state.slice108 ^ state.slice71;
        state.slice71 = state.slice71 | state.slice52;
        state.slice108 = ~state.slice22 & state.slice60;
        state.slice75 = state.slice22 | state.slice108;
        state.slice94 = ~state.slice94 & state.slice60;
        state.slice94 = state.slice134 ^ state.slice94;
        state.slice115 = ~state.slice115 & state.slice60;
        state.slice115 = state.slice163 ^ state.slice115;
        state.slice115 = state.slice52 | state.slice115;
        state.slice163 = state.slice22 | state.slice60;
        state.slice92 = state.slice92 & state.slice60;
        state.slice92 = state.slice125 ^ state.slice92;
        state.slice71 = state.slice92 ^ state.slice71;
        state.slice3 = state.slice71 ^ state.slice3;
        state.slice59 = ~state.slice59 & state.slice60;
        state.slice59 = state.slice126 ^ state.slice59;
        state.slice115 = state.slice59 ^ state.slice115;
        state.slice115 = state.slice115 ^ state.slice17;
        state.slice59 = state.slice22 & state.slice60;
        // slice126 = slice22 AND NOT slice60, so NOT slice126 AND slice22 reduces to slice22 AND
        // slice60.
        state.slice126 = ~state.slice60 & state.slice22;
        state.slice71 = ~state.slice126 & state.slice38;
        state.slice92 = ~state.slice126 & state.slice22;
        state.slice72 = state.slice72 & state.slice60;
        state.slice72 = state.slice123 ^ state.slice72;
        state.slice72 = state.slice52 | state.slice72;
        state.slice72 = state.slice94 ^ state.slice72;
        // slice23 takes the accumulated slice72 chain.
        state.slice23 = state.slice72 ^ state.slice23;
        state.slice160 = state.slice160 & state.slice60;
        state.slice160 = state.slice114 ^ state.slice160;
        state.slice160 = ~state.slice52 & state.slice160;
        state.slice160 = state.slice128 ^ state.slice160;
        // slice5 takes its update, and slice160 is reused for slice60 XOR slice22.
        state.slice5 = state.slice160 ^ state.slice5;
        state.slice160 = state.slice60 ^ state.slice22;
        state.slice127 = state.slice1 | state.slice127;
        state.slice127 = state.slice80 ^ state.slice127;
        // slice10 absorbs slice127, and slice127 is then reused for new products of slice25 and
        // slice1.
        state.slice10 = state.slice127 ^ state.slice10;
        state.slice127 = ~state.slice25 & state.slice1;
        state.slice127 = state.slice17 ^ state.slice127;
        state.slice73 = state.slice127 ^ state.slice73;
        // (slice25 OR slice1) XOR slice1 reduces to slice25 AND NOT slice1.
        state.slice127 = state.slice25 | state.slice1;
        state.slice127 = state.slice1 ^ state.slice127;
        state.slice80 = ~state.slice127 & state.slice33;
        state.slice80 = state.slice69 ^ state.slice80;
        state.slice80 = state.slice9 | state.slice80;
        state.slice137 = state.slice1 | state.slice137;
        state.slice137 = state.slice152 ^ state.slice137;
        // slice8 takes its update. Most of the groups that follow compute slice8 AND x and then
        // XOR another partial: where a slice8 bit is 0 the result is just the other partial, and
        // where it is 1 the two are XORed.
        state.slice8 = state.slice137 ^ state.slice8;
        state.slice151 = state.slice8 & state.slice151;
        state.slice151 = state.slice116 ^ state.slice151;
        state.slice151 = state.slice151 & state.slice62;
        state.slice157 = state.slice8 & state.slice157;
        state.slice157 = state.slice79 ^ state.slice157;
        state.slice157 = state.slice157 | state.slice62;
        state.slice76 = state.slice8 & state.slice76;
        state.slice76 = state.slice139 ^ state.slice76;
        state.slice76 = state.slice62 | state.slice76;
        state.slice120 = state.slice8 & state.slice120;
        state.slice120 = state.slice91 ^ state.slice120;
        state.slice120 = ~state.slice62 & state.slice120;
        state.slice161 = state.slice8 & state.slice161;
        state.slice161 = state.slice113 ^ state.slice161;
        state.slice76 = state.slice161 ^ state.slice76;
        // slice41 and slice27 take their updates. The slice157 pair then reduces to slice5 AND
        // slice27.
        state.slice41 = state.slice76 ^ state.slice41;
        state.slice164 = ~state.slice164 & state.slice8;
        state.slice164 = state.slice142 ^ state.slice164;
        state.slice157 = state.slice164 ^ state.slice157;
        state.slice27 = state.slice157 ^ state.slice27;
        state.slice157 = ~state.slice27 & state.slice5;
        state.slice157 = state.slice5 ^ state.slice157;
        state.slice142 = state.slice27 | state.slice5;
        state.slice76 = state.slice5 ^ state.slice27;
        state.slice161 = ~state.slice27 & state.slice5;
        state.slice151 = state.slice164 ^ state.slice151;
        // slice31 and slice84 take their updates. slice120 and slice110 are reused for slice5 OR
        // slice84 and slice5 AND NOT slice84.
        state.slice31 = state.slice151 ^ state.slice31;
        state.slice110 = state.slice8 & state.slice110;
        state.slice110 = state.slice150 ^ state.slice110;
        state.slice120 = state.slice110 ^ state.slice120;
        state.slice84 = state.slice120 ^ state.slice84;
        state.slice120 = state.slice5 | state.slice84;
        state.slice110 = ~state.slice84 & state.slice5;
        state.slice64 = ~state.slice1 & state.slice64;
        state.slice64 = state.slice145 ^ state.slice64;
        // slice58 takes its update. slice151 = slice34 AND NOT slice58; slice164 and slice113 both
        // equal slice34 OR slice58; slice91 = slice58 AND NOT slice34; slice139 reduces to slice58
        // AND slice34.
        state.slice58 = state.slice64 ^ state.slice58;
        state.slice64 = state.slice42 & state.slice58;
        state.slice145 = state.slice34 ^ state.slice58;
        state.slice150 = state.slice42 & state.slice145;
        state.slice151 = ~state.slice58 & state.slice34;
        state.slice164 = state.slice58 | state.slice151;
        state.slice113 = state.slice34 | state.slice58;
        state.slice91 = ~state.slice34 & state.slice58;
        state.slice139 = state.slice58 & ~state.slice91;
        state.slice79 = ~state.slice91 & state.slice50;
        state.slice116 = ~state.slice25 & state.slice1;
        state.slice137 = ~state.slice33 & state.slice116;
        state.slice137 = state.slice9 | state.slice137;
        state.slice137 = state.slice85 ^ state.slice137;
        state.slice133 = state.slice137 ^ state.slice133;
        // slice40 takes its update and then masks four accumulated partials: slice140, slice89,
        // slice95 and slice93.
        state.slice40 = state.slice133 ^ state.slice40;
        state.slice140 = ~state.slice140 & state.slice40;
        state.slice140 = state.slice136 ^ state.slice140;
        // slice15 gets its second update. The products with slice23 and slice31 that follow read
        // the new value.
        state.slice15 = state.slice140 ^ state.slice15;
        state.slice140 = state.slice15 & ~state.slice23;
        state.slice136 = state.slice31 | state.slice15;
        state.slice133 = state.slice15 & state.slice23;
        state.slice89 = ~state.slice89 & state.slice40;
        state.slice89 = state.slice158 ^ state.slice89;
        state.slice89 = state.slice89 ^ state.slice1;
        state.slice158 = state.slice89 & state.slice115;
        state.slice95 = ~state.slice95 & state.slice40;
        state.slice95 = state.slice107 ^ state.slice95;
        // Second update to slice37. Every later read of slice37 sees this value instead of the one
        // the earlier block used.
        state.slice37 = state.slice95 ^ state.slice37;
        state.slice95 = ~state.slice5 & state.slice37;
        state.slice107 = state.slice5 | state.slice37;
        state.slice93 = state.slice40 & state.slice93;
        state.slice93 = state.slice159 ^ state.slice93;
        // Second update to slice19, followed by its products with slice27.
        state.slice19 = state.slice93 ^ state.slice19;
        state.slice93 = state.slice19 & ~state.slice27;
        state.slice159 = state.slice27 | state.slice19;
        state.slice116 = state.slice33 & state.slice116;
        state.slice116 = state.slice127 ^ state.slice116;
        state.slice116 = state.slice9 | state.slice116;
        state.slice116 = state.slice73 ^ state.slice116;
        state.slice131 = state.slice116 ^ state.slice131;
        // slice26 takes its update. The long block that follows forms products of slice26 with
        // slice34, slice58, slice91, slice135 and slice2.
        state.slice26 = state.slice131 ^ state.slice26;
        state.slice131 = state.slice26 & ~state.slice113;
        state.slice131 = state.slice42 & state.slice131;
        state.slice73 = state.slice26 & ~state.slice58;
        state.slice73 = state.slice42 | state.slice73;
        state.slice113 = state.slice113 ^ state.slice26;
        state.slice131 = state.slice113 ^ state.slice131;
        state.slice127 = state.slice26 & state.slice34;
        state.slice127 = state.slice58 ^ state.slice127;
        state.slice127 = state.slice42 & state.slice127;
        state.slice137 = state.slice26 & ~state.slice91;
        state.slice137 = state.slice151 ^ state.slice137;
        state.slice85 = state.slice42 & state.slice137;
        state.slice85 = state.slice139 ^ state.slice85;
        state.slice152 = state.slice26 & state.slice164;
        state.slice152 = state.slice34 ^ state.slice152;
        state.slice64 = state.slice152 ^ state.slice64;
        state.slice64 = state.slice50 & state.slice64;
        // slice69 and slice152 both take slice2 OR slice135 OR slice26. slice152 then becomes
        // (slice2 OR slice135) AND NOT slice26, because XOR with slice26 clears every bit where
        // slice26 is 1.
        state.slice152 = state.slice135 | state.slice26;
        state.slice69 = state.slice2 | state.slice152;
        state.slice152 = state.slice2 | state.slice152;
        state.slice152 = state.slice26 ^ state.slice152;
        state.slice128 = state.slice26 & ~state.slice34;
        state.slice128 = state.slice145 ^ state.slice128;
        state.slice114 = state.slice42 & state.slice128;
        state.slice128 = state.slice128 & ~state.slice42;
        state.slice72 = state.slice26 & ~state.slice139;
        state.slice72 = state.slice58 ^ state.slice72;
        state.slice94 = state.slice26 & state.slice135;
        state.slice123 = state.slice94 & ~state.slice34;
        state.slice123 = state.slice118 ^ state.slice123;
        state.slice123 = state.slice123 & ~state.slice105;
        state.slice125 = state.slice94 & ~state.slice2;
        state.slice134 = state.slice94 ^ state.slice2;
        state.slice134 = state.slice134 | state.slice34;
        state.slice134 = state.slice94 ^ state.slice134;
        state.slice134 = state.slice105 | state.slice134;
        // (slice26 AND NOT slice91) XOR slice91 equals slice26 OR slice91.
        state.slice97 = state.slice26 & ~state.slice91;
        state.slice97 = state.slice91 ^ state.slice97;
        state.slice97 = state.slice97 & ~state.slice42;
        state.slice97 = state.slice137 ^ state.slice97;
        state.slice79 = state.slice97 ^ state.slice79;
        state.slice97 = state.slice135 ^ state.slice26;
        state.slice69 = state.slice97 ^ state.slice69;
        state.slice137 = state.slice34 & state.slice69;
        state.slice137 = state.slice105 | state.slice137;
        state.slice69 = ~state.slice69 & state.slice34;
        state.slice86 = state.slice2 | state.slice97;
        state.slice48 = state.slice86 | state.slice34;
        state.slice48 = state.slice152 ^ state.slice48;
        state.slice134 = state.slice48 ^ state.slice134;
        state.slice134 = state.slice10 & state.slice134;
        state.slice86 = state.slice86 & ~state.slice34;
        // slice48 = slice26 AND NOT slice135. After slice96 and slice152 have read it, NOT slice48
        // AND slice26 reduces to slice26 AND slice135.
        state.slice48 = state.slice26 & ~state.slice135;
        state.slice96 = state.slice48 ^ state.slice96;
        state.slice96 = ~state.slice105 & state.slice96;
        state.slice152 = state.slice48 ^ state.slice2;
        state.slice48 = ~state.slice48 & state.slice26;
        state.slice48 = state.slice2 | state.slice48;
        state.slice48 = state.slice94 ^ state.slice48;
        state.slice48 = ~state.slice48 & state.slice34;
        state.slice48 = state.slice97 ^ state.slice48;
        // (slice26 AND slice91) XOR slice91 reduces to slice91 AND NOT slice26.
        state.slice13 = state.slice26 & state.slice91;
        state.slice13 = state.slice91 ^ state.slice13;
        state.slice13 = ~state.slice13 & state.slice42;
        state.slice13 = state.slice113 ^ state.slice13;
        state.slice64 = state.slice13 ^ state.slice64;
        state.slice13 = ~state.slice34 & state.slice26;
        state.slice13 = state.slice58 ^ state.slice13;
        state.slice128 = state.slice13 ^ state.slice128;
        state.slice128 = ~state.slice128 & state.slice50;
        state.slice113 = ~state.slice13 & state.slice42;
        state.slice113 = state.slice72 ^ state.slice113;
        state.slice113 = state.slice50 & state.slice113;
        // (NOT slice145 AND slice26) XOR slice145 equals slice145 OR slice26.
        state.slice72 = ~state.slice145 & state.slice26;
        state.slice72 = state.slice145 ^ state.slice72;
        state.slice150 = state.slice72 ^ state.slice150;
        state.slice150 = ~state.slice150 & state.slice50;
        state.slice150 = state.slice85 ^ state.slice150;
        state.slice150 = state.slice4 | state.slice150;
        state.slice72 = ~state.slice72 & state.slice42;
        state.slice85 = ~state.slice151 & state.slice26;
        state.slice85 = state.slice145 ^ state.slice85;
        state.slice85 = state.slice42 | state.slice85;
        state.slice85 = state.slice13 ^ state.slice85;
        state.slice113 = state.slice85 ^ state.slice113;
        state.slice150 = state.slice113 ^ state.slice150;
        // Second XOR into slice7. slice136 is masked by the new value straight away.
        state.slice7 = state.slice150 ^ state.slice7;
        state.slice136 = state.slice7 & state.slice136;
        state.slice150 = ~state.slice34 & state.slice26;
        state.slice150 = state.slice139 ^ state.slice150;
        // The pair gives slice150 OR slice42.
        state.slice139 = ~state.slice150 & state.slice42;
        state.slice139 = state.slice150 ^ state.slice139;
        state.slice150 = state.slice26 & state.slice58;
        state.slice150 = state.slice145 ^ state.slice150;
        state.slice145 = state.slice42 & state.slice150;
        state.slice145 = state.slice34 ^ state.slice145;
        state.slice145 = state.slice50 & state.slice145;
        state.slice145 = state.slice127 ^ state.slice145;
        state.slice145 = state.slice4 | state.slice145;
        state.slice73 = state.slice150 ^ state.slice73;
        state.slice128 = state.slice73 ^ state.slice128;
        state.slice145 = state.slice128 ^ state.slice145;
        // slice21 takes its update. slice145 = slice37 AND NOT slice21, so NOT slice145 AND
        // slice37 reduces to slice37 AND slice21.
        state.slice21 = state.slice145 ^ state.slice21;
        state.slice145 = ~state.slice21 & state.slice37;
        state.slice128 = ~state.slice145 & state.slice37;
        state.slice107 = state.slice145 ^ state.slice107;
        state.slice107 = ~state.slice84 & state.slice107;
        state.slice107 = state.slice21 ^ state.slice107;
        state.slice73 = state.slice5 | state.slice145;
        state.slice73 = state.slice37 ^ state.slice73;
        state.slice73 = state.slice84 | state.slice73;
        state.slice150 = state.slice5 | state.slice145;
        state.slice127 = ~state.slice5 & state.slice145;
        state.slice113 = ~state.slice37 & state.slice21;
        state.slice85 = state.slice5 | state.slice113;
        state.slice13 = state.slice5 | state.slice113;
        state.slice13 = state.slice128 ^ state.slice13;
        state.slice128 = state.slice37 | state.slice113;
        state.slice85 = state.slice128 ^ state.slice85;
        state.slice85 = state.slice84 | state.slice85;
        state.slice128 = ~state.slice5 & state.slice128;
        state.slice128 = state.slice21 ^ state.slice128;
        state.slice85 = state.slice128 ^ state.slice85;
        state.slice113 = ~state.slice5 & state.slice113;
        state.slice113 = state.slice145 ^ state.slice113;
        state.slice110 = state.slice113 ^ state.slice110;
        state.slice113 = state.slice37 | state.slice21;
        state.slice95 = state.slice113 ^ state.slice95;
        state.slice113 = ~state.slice95 & state.slice84;
        state.slice113 = state.slice21 ^ state.slice113;
        state.slice73 = state.slice95 ^ state.slice73;
        state.slice95 = state.slice21 ^ state.slice5;
        state.slice145 = state.slice95 | state.slice84;
        state.slice145 = state.slice127 ^ state.slice145;
        state.slice95 = state.slice95 | state.slice84;
        state.slice95 = state.slice13 ^ state.slice95;
        state.slice13 = state.slice21 ^ state.slice37;
        state.slice150 = state.slice13 ^ state.slice150;
        state.slice120 = state.slice150 ^ state.slice120;
        state.slice150 = state.slice26 & state.slice164;
        state.slice72 = state.slice150 ^ state.slice72;
        state.slice72 = state.slice50 & state.slice72;
        state.slice72 = state.slice131 ^ state.slice72;
        state.slice72 = ~state.slice4 & state.slice72;
        state.slice72 = state.slice79 ^ state.slice72;
        // Second update to slice57. slice72 and slice79 both become slice57 AND NOT slice41;
        // slice131, slice150 and slice128 all become slice41 AND slice57; slice127 becomes slice3
        // AND (slice41 XOR slice57).
        state.slice57 = state.slice72 ^ state.slice57;
        state.slice72 = ~state.slice41 & state.slice57;
        state.slice79 = ~state.slice41 & state.slice57;
        state.slice131 = state.slice41 & state.slice57;
        state.slice150 = state.slice41 & state.slice57;
        state.slice13 = state.slice3 & state.slice57;
        state.slice127 = state.slice41 ^ state.slice57;
        state.slice127 = state.slice3 & state.slice127;
        state.slice128 = state.slice41 & state.slice57;
        state.slice164 = state.slice26 & state.slice164;
        state.slice164 = state.slice151 ^ state.slice164;
        state.slice114 = state.slice164 ^ state.slice114;
        state.slice114 = ~state.slice114 & state.slice50;
        state.slice114 = state.slice139 ^ state.slice114;
        state.slice114 = ~state.slice4 & state.slice114;
        state.slice114 = state.slice64 ^ state.slice114;
        // slice47 is written here and read nowhere in this method.
        state.slice47 = state.slice114 ^ state.slice47;
        // slice114 = slice135 AND NOT slice26, so slice114 OR slice26 equals slice135 OR slice26.
        state.slice114 = state.slice135 & ~state.slice26;
        state.slice64 = state.slice114 | state.slice26;
        state.slice139 = ~state.slice2 & state.slice64;
        state.slice139 = state.slice135 ^ state.slice139;
        state.slice86 = state.slice139 ^ state.slice86;
        state.slice137 = state.slice86 ^ state.slice137;
        state.slice134 = state.slice137 ^ state.slice134;
        // XOR with slice25 flips slice134 wherever slice25 is 1. slice137 and slice164 then both
        // take slice115 OR slice134, and slice86 and slice151 both take slice134 AND NOT slice115.
        state.slice134 = state.slice134 ^ state.slice25;
        state.slice137 = state.slice115 | state.slice134;
        state.slice86 = ~state.slice115 & state.slice134;
        state.slice164 = state.slice115 | state.slice134;
        state.slice151 = ~state.slice115 & state.slice134;
        state.slice69 = state.slice139 ^ state.slice69;
        state.slice64 = ~state.slice2 & state.slice64;
        state.slice64 = ~state.slice34 & state.slice64;
        state.slice64 = state.slice125 ^ state.slice64;
        state.slice64 = ~state.slice64 & state.slice10;
        state.slice141 = state.slice114 ^ state.slice141;
        state.slice141 = state.slice141 | state.slice34;
        state.slice141 = state.slice2 ^ state.slice141;
        state.slice141 = state.slice105 | state.slice141;
        state.slice125 = state.slice2 | state.slice114;
        state.slice125 = state.slice135 ^ state.slice125;
        state.slice91 = state.slice34 & state.slice125;
        state.slice91 = state.slice152 ^ state.slice91;
        state.slice91 = ~state.slice105 & state.slice91;
        state.slice91 = state.slice48 ^ state.slice91;
        state.slice125 = ~state.slice34 & state.slice125;
        state.slice125 = state.slice97 ^ state.slice125;
        state.slice141 = state.slice125 ^ state.slice141;
        state.slice125 = ~state.slice2 & state.slice114;
        state.slice125 = state.slice114 ^ state.slice125;
        state.slice125 = state.slice34 & state.slice125;
        state.slice125 = state.slice118 ^ state.slice125;
        state.slice123 = state.slice125 ^ state.slice123;
        state.slice123 = ~state.slice123 & state.slice10;
        state.slice123 = state.slice91 ^ state.slice123;
        // slice39 takes its update. slice123 and slice125 both become slice39 AND NOT slice31,
        // slice91 becomes their XOR, and slice118 and slice48 both become slice39 AND slice31.
        state.slice39 = state.slice123 ^ state.slice39;
        state.slice123 = ~state.slice31 & state.slice39;
        state.slice91 = state.slice31 ^ state.slice39;
        state.slice125 = ~state.slice31 & state.slice39;
        state.slice118 = state.slice39 & state.slice31;
        state.slice48 = state.slice39 & state.slice31;
        // slice114 still holds slice135 AND NOT slice26, and slice97 still holds slice135 XOR
        // slice26. This last result and everything written above stay in the state for the next
        // reader.
        state.slice67 = state.slice2 | state.slice114;
        state.slice67 = state.slice97 ^ state.slice67;
    }
}
