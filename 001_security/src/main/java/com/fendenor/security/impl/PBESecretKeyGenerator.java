/*
 * Builds or extends a keystore of password-based secret keys from the command line, or prints one
 * value encrypted with StringEncrypter. main parses flag and value pairs, writes an empty keystore
 * file if none exists, then adds either one alias from -key and -value or one alias per key=value
 * line of -sourcefile. Each PBESecretKeyGenerator instance loads the keystore file once when
 * built, and every createPBEKeyEntry call writes the whole store back to that same file, so the
 * file must exist before construction.
 */
package com.fendenor.security.impl;

import com.fendenor.security.SecurityConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Utility class for creating Password Based Encryption (PBE) keys and
 * storing them in a KeyStore. Creates JCEKS keystores by default.
 *
 */
public final class PBESecretKeyGenerator
{
    /**
     * Turns each entry password into a SecretKey; its algorithm is fixed at construction, and main
     * always passes "PBE" because no flag sets keyFactoryAlgo.
     */
    private final SecretKeyFactory factory;
    /**
     * In-memory copy of the keystore loaded in the constructor; new entries live only here until
     * createPBEKeyEntry stores them back to keystoreLocation.
     */
    private final KeyStore        ks;
    private final Path            keystoreLocation;
    /**
     * Serves both to unlock the store file and as the protection password of every key entry
     * added.
     */
    private final char[]          keystorePassword;

    /**
     * Creates a keystore loader for the given algorithm type.
     * <br/><br/><p>
     *
     * For example:
     * <code>PBESecretKeyGenerator("JCEKS", Paths.get("cachestore.keystore"),
     * "password", "PBE")</code><br/>
     * {@link PBESecretKeyGenerator#PBESecretKeyGenerator(String, Path, String, String)}
     *
     *
     * @param keyStoreType The keystore type (JCEKS)
     * @param keystoreLocation The backing file for the keystore
     * @param keystorePassword Password to the keystore
     * @param secretKeyFactoryAlgo Algorithm of the key SecretKeyFactory.
     *
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    private PBESecretKeyGenerator(String keyStoreType,
                                  Path   keystoreLocation,
                                  String keystorePassword,
                                  String secretKeyFactoryAlgo)
                                  throws KeyStoreException,
                                         IOException,
                                         NoSuchAlgorithmException,
                                         CertificateException
    {
        this.keystoreLocation = keystoreLocation;
        this.keystorePassword = keystorePassword.toCharArray();

        this.ks = KeyStore.getInstance(keyStoreType);
        // Files.newInputStream fails when the file is absent, which is why main writes an empty
        // store first; a wrong store password shows up as an IOException from load.
        try (InputStream in = Files.newInputStream(keystoreLocation)) {
            ks.load(in, this.keystorePassword);
        }

        factory = SecretKeyFactory.getInstance(secretKeyFactoryAlgo);
    }

    /**
     * Creates a PBE key in the keystore with the given alias and password.
     *
     * @param alias Name of the key entry
     * @param password Password to be used in the key.
     *
     */
    public void createPBEKeyEntry(String alias, String password) throws SecurityException
    {
        try
        {
            // The PBEKeySpec carries only the password characters, with no salt or iteration
            // count, and the factory wraps them as the key material.
            SecretKey generatedSecret = factory.generateSecret(new PBEKeySpec(password.toCharArray()));
            // An existing entry under the same alias is overwritten by KeyStore.setEntry.
            ks.setEntry(alias, new KeyStore.SecretKeyEntry(generatedSecret),
                        new KeyStore.PasswordProtection(keystorePassword));
            // The whole store is rewritten on each call, so a source file of N lines writes the
            // keystore file N times.
            try (OutputStream out = Files.newOutputStream(keystoreLocation)) {
                ks.store(out, keystorePassword);
            }
        }
        catch( Exception e )
        {
            // Any failure, from key generation to the file write, is rethrown as the unchecked
            // java.lang.SecurityException with the original as its cause.
            throw new SecurityException(e);
        }
    }


    /**
     * Creates a keystore file from a file of entries of key=value pairs.
     * Can encrypt a single value if given an initializer and algo.
     *
     * @param args
     */
    public static void main(String[] args)
    {
        try
        {
            // Default keystore path, relative to the working directory, used when -file is absent.
            String fileStr = "." + File.separator + "cachestore.keystore";
            String keystorepassword = null;
            String alias = null;
            String aliasPassword = null;
            String algo = null;
            String initializer = null;
            String keyFactoryAlgo = "PBE";
            String sourceFileStr = null;
            String keyStoreType = "JCEKS";

            if( args != null )
            {
                // Each recognised flag reads the next argument as its value; i still advances by
                // one, so that value is also compared against the flag names.
                for( int i=0; i< args.length; i++ )
                {
                    if( args[i].equalsIgnoreCase("-keystoretype") )
                    {
                        keyStoreType = args[i + 1].trim();
                        System.out.println("keyStoreType: " + keyStoreType);
                    }

                    if( args[i].equalsIgnoreCase("-file") )
                    {
                        fileStr = args[i + 1].trim();
                        System.out.println("file: " + fileStr);
                    }

                    if( args[i].equalsIgnoreCase("-sourcefile") )
                    {
                        sourceFileStr = args[i + 1].trim();
                        System.out.println("sourceFileStr: " + sourceFileStr);
                    }

                    if( args[i].equalsIgnoreCase("-keystorepassword") )
                    {
                        keystorepassword = args[i + 1].trim();
                        System.out.println("keystorepassword: ********");
                    }

                    if( args[i].equalsIgnoreCase("-key") )
                    {
                        alias = args[i + 1].trim();
                        System.out.println("key: " + alias);
                    }

                    if( args[i].equalsIgnoreCase("-value") )
                    {
                        aliasPassword = args[i + 1].trim();
                        System.out.println("value: ********");
                    }

                    if( args[i].equalsIgnoreCase("-algo") )
                    {
                        algo = args[i + 1].trim();
                        System.out.println("algo: " + algo);
                    }

                    if( args[i].equalsIgnoreCase("-initializer") )
                    {
                        initializer = args[i + 1].trim();
                        System.out.println("initializer: " + initializer);
                    }

                    // -help prints usage and exits with status 0 at once, so any flags after it
                    // are never read.
                    if (args[i].equalsIgnoreCase("-help"))
                    {
                        help();
                        System.exit(0);
                    }

                }
            }

            // -algo switches to encrypt-only mode: the -value string is encrypted with the
            // initializer as pass phrase and printed, and no keystore is read or written.
            if( algo != null )
            {
                if( initializer == null )
                {
                    System.out.println("No initializer, using CHANGE_ME_INITIALIZER");
                    initializer = "CHANGE_ME_INITIALIZER";
                }

                StringEncrypter encrypter = new StringEncrypter(initializer,
                        SecurityConstants.EncryptionAlgorithm.getAlgo(algo).intValue());
                String encryptValue = encrypter.encrypt(aliasPassword);
                System.out.println("Encrypted value of " + aliasPassword + " is " + encryptValue +
                                   " for algo " + algo);

                return;
            }

            // && binds tighter than ||, so this fails when the keystore password is missing, or
            // when no source file is given and either -key or -value is missing; with -sourcefile,
            // key and value are not required.
            if( keystorepassword == null || sourceFileStr == null &&
                    (aliasPassword == null || alias == null ))
            {
                throw new Exception("keystorepassword, key (alias), or value (aliasPassword) cannot be null.");
            }
            Path path = Paths.get(fileStr);

            // KeyStore.load with a null stream gives an empty store, and saving it gives the
            // constructor a file to open.
            if( !Files.exists(path) )
            {
                KeyStore ks = KeyStore.getInstance(keyStoreType);
                char[] tmpPassword = keystorepassword.toCharArray();
                ks.load(null, tmpPassword);
                FileOutputStream fos = new FileOutputStream(fileStr);
                ks.store(fos, tmpPassword);
                fos.close();
            }

            if( sourceFileStr == null )
            {
                // Single-entry mode: one alias from -key with its password from -value.
                PBESecretKeyGenerator util = new PBESecretKeyGenerator(keyStoreType, path, keystorepassword, keyFactoryAlgo);
                util.createPBEKeyEntry(alias, aliasPassword);
            }
            else
            {
                Path sourcepath = Paths.get(sourceFileStr);

                // The empty keystore from the step above may already have been written before this
                // check ends the program with status 1.
                if( !Files.exists(sourcepath) )
                {
                    System.out.println("File " + sourceFileStr + " doesn't exist. Aborting. ");
                    System.exit(1);
                }
                else
                {
                    try(BufferedReader br = new BufferedReader(new FileReader(sourcepath.toFile()))) {
                        for(String line; (line = br.readLine()) != null; ) {
                            // each line is key=value; a line without '=' is skipped
                            String[] s = line.split("=", 2);
                            // The split limit of 2 keeps later '=' signs in the value, so "db=x=y"
                            // yields alias db with password x=y.
                            if( s.length < 2 ) continue;

                            // A fresh generator per line reloads the file the previous line just
                            // saved, so entries accumulate; a key repeated in the source file
                            // keeps the value from its last line.
                            PBESecretKeyGenerator util = new PBESecretKeyGenerator(keyStoreType, path, keystorepassword, keyFactoryAlgo);
                            util.createPBEKeyEntry(s[0], s[1]);

                        }
                    }
                }

            }

        }
        catch( Exception e )
        {
            // Errors are printed, and the program ends with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Prints usage text only; the caller is the one that exits.
     */
    private static void help()
    {
        System.out.println("Create a keystore...");
        System.out.println("tKeyStore -keystoretype <<JCEKS>> -keystorepassword <<password>> " +
           "-key <<key to store>> -value <<value to store>> -file <<keystore file>>");
        System.out.println("Create a keystore from a source input file of key=value lines...");
        System.out.println("tKeyStore -keystoretype <<JCEKS>> -keystorepassword <<password>> " +
           "-key <<key to store>> -value <<value to store>> -file <<keystore file>>");
        System.out.println("Manipulate a keystore...");
        System.out.println("tKeyStore -keystoretype <<JCEKS>> -file <<keystore file>> " +
                "-keystorepassword <<password>> -key <<key to store>> -value <<value to store>>");
        System.out.println("Show encrypted String.  Example:");
        System.out.println("tKeyStore -initializer <initializer> -algo <AES,DES,etc> " +
                "-value <value to show encrypted>");
        System.out.println("To read a keystore, use Java's keytool.  Example:");
        System.out.println("keytool -list -storetype JCEKS -keystore $TAFJ_HOME/conf/cache/cachestore.keystore");
    }
}
