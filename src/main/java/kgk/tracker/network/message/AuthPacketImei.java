package kgk.tracker.network.message;

import kgk.tracker.os.Utils;

/**
 * Регистрационный пакет на основе IMEI телефона; сервер отвечает на него строкой P444
 */
public class AuthPacketImei extends AuthPacketSim {

    public AuthPacketImei() {
        super(new Utils().getPhoneImei());
    }

    @Override
    public boolean isAnswerRequired() {
        return true;
    }
}
