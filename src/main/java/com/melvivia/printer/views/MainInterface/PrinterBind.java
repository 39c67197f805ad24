/*
 * Byte transforms for printer command buffers. Each works in place on the array it is given and
 * returns that same array. Client_encrypt_pro forces the first cmd_len_send bytes into a signed
 * range and runs three position-ranged transforms in an order picked by a step code. It then
 * applies a chained XOR over that prefix. OposEncrypt instead picks one of three routines that
 * derive a key from the first 16 to 18 bytes and rewrite them.
 */
package com.melvivia.printer.views.MainInterface;

public class PrinterBind {

    /*******************************************************************************
     * 字符操作算法：按位反转后异或 0x33
     *******************************************************************************/
    public static byte[] Operation_num1(byte source_buf[], byte start_num, byte len) {
        byte sum;
        byte bit;
        byte sum_rev;
        int i;
        // start_num is a 1-based first position and len a 1-based last position, so indices
        // start_num-1 to len-1 change. A start_num of 0 or less leaves the buffer untouched, and a
        // len below start_num changes nothing.
        if (start_num <= 0) {
            return source_buf;
        }

        for (i = (byte) (start_num - 1); i < len; i++) {
            // Builds the bit-reversed byte: input bit 7 becomes bit 0, and so on down to input bit
            // 0 becoming bit 7.
            sum_rev = 0x00;
            sum = source_buf[i];
            bit = (byte) (sum & 0x80);
            if (nonZero(bit)) {
                sum_rev += 0x01;
            }
            bit = (byte) (sum & 0x40);
            if (nonZero(bit)) {
                sum_rev += 0x02;
            }
            bit = (byte) (sum & 0x20);
            if (nonZero(bit)) {
                sum_rev += 0x04;
            }
            bit = (byte) (sum & 0x10);
            if (nonZero(bit)) {
                sum_rev += 0x08;
            }
            bit = (byte) (sum & 0x08);
            if (nonZero(bit)) {
                sum_rev += 0x10;
            }

            bit = (byte) (sum & 0x04);
            if (nonZero(bit)) {
                sum_rev += 0x20;
            }

            bit = (byte) (sum & 0x02);
            if (nonZero(bit)) {
                sum_rev += 0x40;
            }

            bit = (byte) (sum & 0x01);
            if (nonZero(bit)) {
                sum_rev += 0x80;
            }

            // Example: 0x01 reverses to 0x80, and 0x80 ^ 0x33 gives 0xB3.
            source_buf[i] = (byte) (sum_rev ^ 0x33);
        }
        return source_buf;

    }

    /**
     * Receives the masked byte widened to int, so a set top bit arrives as -128 and still counts
     * as non-zero.
     */
    public static boolean nonZero(int bit){
        return (bit) != 0 ;
    }

    // 字符操作算法：高低四位互换
    public static byte[] Operation_num2(byte source_buf[],byte start_num, byte len)
    {
        byte sum;
        byte sum_rev;
        int i;
        if(start_num<=0)
        {
            return source_buf;
        }
        for(i=start_num-1;i<len;i++)
        {
            sum=source_buf[i];
            sum_rev=(byte)(((byte)(sum&0x0f))<<4);
            // Masking with 0xf0 before the shift drops the sign extension of negative bytes, so
            // only the high nibble moves down. For example, 0x3C gives 0xC0 | 0x03 = 0xC3.
            sum=(byte)((sum&0xf0)>>4);
            sum_rev=(byte)(sum_rev|sum);
            source_buf[i]=sum_rev;
        }
        return source_buf;
    }

    // 字符操作算法：由区间内字节和求出密钥，再逐字节异或
    public static byte[] Operation_num3(byte source_buf[], byte start_num, byte len) {
        byte sum = 0;
        byte keychar;
        int count;
        int remainder;
        int i;
        if (start_num <= 0) {
            return source_buf;
        }

        for (i = (byte) (start_num - 1); i < len; i++) {
            // The sum is held in a byte, so it is signed and wraps modulo 256.
            sum += source_buf[i];
        }
        count = len - start_num + 1;
        remainder = sum % count;
        // count is the number of bytes in the range, and remainder takes the sign of sum, as Java
        // % does. Example: bytes 1, 2, 4 at positions 1..3 give sum 7, count 3, remainder 1 and
        // key (7+1)/3 = 2, so they become 3, 0, 6.
        keychar = (byte) ((remainder != 0 ? (byte) (sum + remainder) : sum) / count);
        for (i = start_num - 1; i < len; i++) {
            source_buf[i] = (byte) (source_buf[i] ^ keychar);
        }
        return source_buf;
    }

    // 数组异或算法
    public static byte[] Operation_num4(byte source_buf[], byte seed_key, byte cmd_len) {
        // Each output is the previous output XOR the current input, starting from seed_key, over
        // indices 0 to cmd_len-1. For example, seed 0x10 with 0x01, 0x02 yields 0x11, 0x13.
        for (int i = 0; i < cmd_len; i++) {
            seed_key = (byte) (seed_key ^ source_buf[i]);
            source_buf[i] = seed_key;
        }
        return source_buf;
    }


    // 主加密程序（上下限控制）
    public static byte[] Client_encrypt_pro(byte source_buf[], byte mode_buf[], byte functinSet[]) {
        byte bottom_limit_v, up_limit_v;
        // mode_buf supplies the lower limit, three start positions and the seed, so it needs 5
        // bytes. functinSet supplies the upper limit, three end positions, the step code and the
        // length, so it needs 6.
        bottom_limit_v = mode_buf[0];
        up_limit_v = functinSet[0];
        byte step = functinSet[4];
        byte cmd_len_send = functinSet[5];
        int i;
        for (i = 0; i < cmd_len_send; i++) {
            // Comparisons are on signed bytes. With limits 0x20 and 0x7E, the byte 0x90 reads as
            // -112, falls below the limit and becomes 0x20.
            if ((source_buf[i] >= bottom_limit_v) && (source_buf[i] <= up_limit_v)) {
            } else {
                source_buf[i] = bottom_limit_v;
            }
        }
        // Each case is one ordering of the three transforms. A step code outside these six skips
        // them all, but the clamp above and the chained XOR below still apply.
        switch (step) {
            case (byte) 0x22:
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                break;

            case (byte) 0x33:
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                break;

            case (byte) 0x44:
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                break;

            case (byte) 0x55:
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                break;

            case (byte) 0x66:
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                break;

            case (byte) 0x77:
                source_buf = Operation_num3(source_buf, mode_buf[3], functinSet[3]);
                source_buf = Operation_num2(source_buf, mode_buf[2], functinSet[2]);
                source_buf = Operation_num1(source_buf, mode_buf[1], functinSet[1]);
                break;

        }
        // 最后一步，数组异或算法
        source_buf = Operation_num4(source_buf, mode_buf[4], cmd_len_send);

        return source_buf;
    }

    public static byte[] sendRandomCmd(byte OposKey[]) {
        // A new array is built on each call, so callers can change it without affecting later
        // calls.
        byte[] FunctionCmd = new byte[9];
        FunctionCmd[0] = (byte) 0x1f;
        FunctionCmd[1] = (byte) 0x1b;
        FunctionCmd[2] = (byte) 0x1e;
        FunctionCmd[3] = (byte) 0x11;
        FunctionCmd[4] = (byte) 0x12;
        FunctionCmd[5] = (byte) 0x13;
        FunctionCmd[6] = (byte) 0x14;
        FunctionCmd[7] = (byte) 0x22;
        FunctionCmd[8] = (byte) 0x33;
        return FunctionCmd;
    }

    public static byte[] encryptedCmd() {
        byte[] encryptCmd = new byte[22];

        encryptCmd[0] = (byte) 0x1f;
        encryptCmd[1] = (byte) 0x1b;
        encryptCmd[2] = (byte) 0x10;
        encryptCmd[3] = (byte) 0x11;
        encryptCmd[4] = (byte) 0x12;
        encryptCmd[5] = (byte) 0x13;
        encryptCmd[6] = (byte) 0x14;
        encryptCmd[7] = (byte) 0x01;
        encryptCmd[8] = (byte) 0x02;
        encryptCmd[9] = (byte) 0x03;
        encryptCmd[10] = (byte) 0x04;
        encryptCmd[11] = (byte) 0x11;
        encryptCmd[12] = (byte) 0x20;
        encryptCmd[13] = (byte) 0xd0;
        encryptCmd[14] = (byte) 0x00;
        encryptCmd[15] = (byte) 0x05;
        encryptCmd[16] = (byte) 0x06;
        encryptCmd[17] = (byte) 0x0a;
        encryptCmd[18] = (byte) 0x0b;
        encryptCmd[19] = (byte) 0x11;
        encryptCmd[20] = (byte) 0x10;
        encryptCmd[21] = (byte) 0x22;
        return encryptCmd;
    }

    public static byte[] Opos_key_sum_n10(byte source_buf[])
    {
        short sum2;
        byte keychar;
        byte i;

        // Sums the first 16 bytes as unsigned values; the most is 16 × 255 = 4080, which fits in a
        // short.
        sum2=(short) 0;
        for(i=0;i<16;i++)
        {
            sum2+=(short) (source_buf[i]&0xff);
        }
        // The key is bits 4 to 11 of the sum; for example, a sum of 0x0123 gives 0x12.
        keychar=(byte)((((short)sum2)&0x0ff0)>>4);
        for(i=0;i<16;i++)
        {
            // After the XOR, a zero result is replaced by -120 and then the index is added. For
            // example, key 0x12 on byte 0x12 at index 3 gives 0, then -120, then -117.
            sum2 =(byte)(source_buf[i]^keychar);
            if(sum2==0)
            {
                sum2=-120;
            }
            source_buf[i]=(byte)(sum2+i);
        }
        return source_buf;

    }

    public static byte[] Opos_key_sum_n11(byte source_buf[])
    {
           byte sum1, keychar;
            byte bit;
        byte i;
        // Works on the first 17 bytes one at a time with no shared key: reverse the bits, XOR with
        // 0x54, swap a zero for -120, add the index. For example, 0x2A at index 0 reverses to
        // 0x54, XORs to 0 and is stored as -120.
        for(i=0;i<17;i++)
        {
            sum1=source_buf[i];

            bit=(byte)(sum1&0x80);
            if(nonZero(bit))
                keychar=0x01;
            else
                keychar=0x00;

            bit=(byte)(sum1&0x40);
            if(nonZero(bit))
                keychar+=0x02;


            bit=(byte)(sum1&0x20);
            if(nonZero(bit))
                keychar+=0x04;
            bit=(byte)(sum1&0x10);   //0001 0000
            if(nonZero(bit))
                keychar+=0x08;   //0000 1000
            bit=(byte)(sum1&0x08);
            if(nonZero(bit))
                keychar+=0x10;

            bit=(byte)(sum1&0x04);
            if(nonZero(bit))
                keychar+=0x20;

            bit=(byte)(sum1&0x02);
            if(nonZero(bit))
                keychar+=0x40;

            bit=(byte)(sum1&0x01);  //0000 0001
            if(nonZero(bit))
                keychar+=0x80;    //1000 0000
            keychar=(byte)(keychar^0x54);

            if(keychar==0)
            {
                keychar=-120;
            }
            source_buf[i]=(byte)(keychar+i);

        }
        return source_buf;
    }

    public static byte[] Opos_key_sum_n12(byte source_buf[]) {
        short sum1;
        short sum2;
        byte sum3;
        byte keychar;
        byte bit;
        int i;
        sum2 = (short) 0;
        // The first 16 bytes are replaced by their bit-reversed values, and sum2 adds those values
        // as 0..255 because sum1 is a short built up from zero.
        for (i = 0; i < 16; i++) {
            sum3 = source_buf[i];

            bit = (byte) (sum3 & 0x80);

            if (nonZero(bit)) {
                sum1 = (short) 0x01;
            } else {
                sum1 = 0x00;
            }
            bit = (byte) (sum3 & 0x40);
            if (nonZero(bit)) {
                sum1 += (short) 0x02;
            }
            bit = (byte) (sum3 & 0x20);
            if (nonZero(bit)) {
                sum1 += (short) 0x04;
            }
            bit = (byte) (sum3 & 0x10);
            if (nonZero(bit)) {
                sum1 += (short) 0x08;
            }
            bit = (byte) (sum3 & 0x08);
            if (nonZero(bit)) {
                sum1 += (short) 0x10;
            }
            bit = (byte) (sum3 & 0x04);
            if (nonZero(bit)) {
                sum1 += (short) 0x20;
            }
            bit = (byte) (sum3 & 0x02);
            if (nonZero(bit)) {
                sum1 += (short) 0x40;
            }
            bit = (byte) (sum3 & 0x01);
            if (nonZero(bit)) {
                sum1 += (short) 0x80;
            }
            source_buf[i] = (byte) sum1;
            sum2 += sum1;
        }

        // The key is bits 4 to 11 of the reversed sum plus the truncated average of bytes 16 and
        // 17, which stay unreversed. For example, sum 0x0230 with bytes 4 and 6 gives 0x23 + 5 =
        // 0x28.
        keychar = (byte) ((byte) (((sum2) & 0x0ff0) >> 4) + (source_buf[16] + source_buf[17]) / 2);

        // The XOR pass covers 18 bytes, two more than the reversal, with the same zero replacement
        // and index addition as the other routines.
        for (i = 0; i < 18; i++) {
            sum1 = (byte) (source_buf[i] ^ keychar);
            if (sum1 == 0) {
                sum1 = -120;
            }
            source_buf[i] = (byte) (sum1 + i);
        }
        return source_buf;
    }


    public static byte[] OposEncrypt(byte source_buf[],int OposEncryRule) {
        // Rules other than 0x10, 0x11 and 0x12 return the buffer unchanged. The chosen routine
        // reads at least 16, 17 or 18 bytes respectively.
        switch (OposEncryRule) {
            case 0x10:
                source_buf = Opos_key_sum_n10(source_buf);
                break;
            case 0x11:
                source_buf = Opos_key_sum_n11(source_buf);
                break;
            case 0x12:
                source_buf = Opos_key_sum_n12(source_buf);
                break;

        }
        return source_buf;

    }


}
