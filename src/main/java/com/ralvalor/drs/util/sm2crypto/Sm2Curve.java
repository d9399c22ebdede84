/*
 * Builds the elliptic curve, base point and key-pair generator that Sm2Cipher and SMUtil use to
 * decode points and draw random scalars. The six hex strings are parsed in order as the prime p,
 * the coefficients a and b, the order n and the base-point coordinates. Every instance rebuilds
 * all of this, including a new SecureRandom, so each create() call pays that cost.
 */
package com.ralvalor.drs.util.sm2crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class Sm2Curve {
    /**
     * 曲线参数：y^2 = x^3 + a*x + b (mod p)
     */
    private static String[] hexConstants = new String[]{
            //p
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            //a
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            //b
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            //n
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            //基点G的x
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            //基点G的y
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"
    };
    private BigInteger prime = new BigInteger(hexConstants[0], 16); // p
    private BigInteger curveA = new BigInteger(hexConstants[1], 16); // a
    private BigInteger curveB = new BigInteger(hexConstants[2], 16); // b
    private BigInteger curveN = new BigInteger(hexConstants[3], 16);
    private BigInteger baseX = new BigInteger(hexConstants[4], 16);
    private BigInteger baseY = new BigInteger(hexConstants[5], 16);
    public final ECCurve curve;
    private ECPoint basePoint;
    private ECDomainParameters domainParams;
    public final ECKeyPairGenerator keyPairGenerator;
    /**
     * Field initializers run in textual order before the constructor body, so prime, baseX and
     * baseY are already parsed when these field elements are built.
     */
    private ECFieldElement baseXElement = new ECFieldElement.Fp(prime, baseX);
    private ECFieldElement baseYElement = new ECFieldElement.Fp(prime, baseY);

    public static Sm2Curve create() {
        return new Sm2Curve();
    }

    public Sm2Curve() { //最终生成椭圆曲线
        curve = new ECCurve.Fp(prime, curveA, curveB); //Fp上的椭圆曲线
        basePoint = new ECPoint.Fp(curve, baseXElement, baseYElement); //基点G
        // The order n bounds the private scalars the generator picks.
        domainParams = new ECDomainParameters(curve, basePoint, curveN); //曲线、基点与阶n
        ECKeyGenerationParameters genParam = new ECKeyGenerationParameters(domainParams, new SecureRandom()); //随机密钥生成
        keyPairGenerator = new ECKeyPairGenerator();
        // The generator keeps this SecureRandom for every later generateKeyPair call on this
        // instance.
        keyPairGenerator.init(genParam); //密钥生成器初始化
    }
}
