package com.cisco.wfframework.repository.utils.password;

/**
 * Utility class that defines methods for encrypting and decrypting passwords.
 * The algorithm is to logically XOR the password with the bytes of the string
 * defined by encryptionKey. The resultant XOR'd string is then converted to
 * it's hex representation. Decryption reverses this process.
 */
public class PasswordUtils {
    private static final String encryptionKey = "wfRepositoryKey";

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : encryptPassword
    *
    * Modifiers : public static
    *
    * Return    : String - the password encrypted as a string of hex 
    * representation of 0 to 255 ASCII values.
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     password - The string of the password to encrypt
    *
    * Description :
    *
    *     Performs the encryption operation.
    *
    * --> End Documentation --------------------------------------------------
    */
    public static String encryptPassword(String password) {
        String encryptedPassword = "";

        byte[] passwordBytes = password.getBytes();
        byte[] encryptionKeyBytes = encryptionKey.getBytes();
        int len = passwordBytes.length;

        try {
            int j = 0;
            int encryptionKeyLength = encryptionKeyBytes.length;

            for (int i = 0; i < len; i++) {
                j = i % encryptionKeyLength;

                int encryptedByte = (passwordBytes[i] ^ encryptionKeyBytes[j]) & 0xff;
                int hiByte = encryptedByte >> 4;
                int loByte = encryptedByte & 0xf;

                encryptedPassword += Integer.toHexString(hiByte);
                encryptedPassword += Integer.toHexString(loByte);
            }
        } catch (java.lang.StackOverflowError soe) {
            throw soe;
        } catch (java.lang.OutOfMemoryError ooe) {
            throw ooe;
        } catch (java.lang.ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return encryptedPassword;
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : decryptPassword
    *
    * Modifiers : public static
    *
    * Return    : String - the password decrypted from the string of hex 
    * representation of 0 to 255 ASCII.
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     encryptedPassword -  The ASCII string of bytes whose hex 
    *     representation needs to be converted then decrypted.
    *
    * Description :
    *
    *     Perfroms the decryption operation
    *
    * --> End Documentation --------------------------------------------------
    */
    public static String decryptPassword(String encryptedPassword) {
        String decryptedPassword = "";

        byte[] encryptedBytes = encryptedPassword.getBytes();
        byte[] coalescedBytes = new byte[encryptedBytes.length];
        byte[] encryptionKeyBytes = encryptionKey.getBytes();

        try {
            int len = 0;
            String strVal;

            for (int i = 0; i < encryptedBytes.length - 1; i++) {
                strVal = new String(encryptedBytes, i++, 2);
                coalescedBytes[len++] = (byte) Integer.parseInt(strVal, 16);
            }

            byte[] decryptedBytes = new byte[len];
            int j = 0;
            int encryptionKeyLength = encryptionKeyBytes.length;

            for (int i = 0; i < len; i++) {
                j = i % encryptionKeyLength;

                decryptedBytes[i] = (byte) (coalescedBytes[i] ^ 
                                            encryptionKeyBytes[j]);
            }
            decryptedPassword = new String(decryptedBytes);
        } catch (java.lang.StackOverflowError soe) {
            throw soe;
        } catch (java.lang.OutOfMemoryError ooe) {
            throw ooe;
        } catch (java.lang.ThreadDeath td) {
            throw td;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return decryptedPassword;
    }

    /**
    * <-- Start Documentation ------------------------------------------------
    *
    * Method    : main
    *
    * Modifiers : public static
    *
    * Return    : void
    *
    * Throws    : Nothing
    *
    * Arguments :
    *
    *     String [] args - The command line arguments that determine the 
    *     operation to perform and the equivalent value.
    *
    * Description :
    *
    *     Provides a central execution point to proceess an encryption or 
    *     decryption request.
    *
    * --> End Documentation --------------------------------------------------
    */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: PasswordUtils encrypt|decrypt PASSWORD");
            return;
        }
        if (args[0].compareToIgnoreCase("encrypt") == 0) {
            System.out.println(encryptPassword(args[1]));
            return;
        }
        if (args[0].compareToIgnoreCase("decrypt") == 0) {
            System.out.println(decryptPassword(args[1]));
            return;
        }
        System.out.println("Usage: PasswordUtils encrypt|decrypt PASSWORD");
    }
}
