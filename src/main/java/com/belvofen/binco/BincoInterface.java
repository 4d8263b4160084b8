package com.belvofen.binco;

public interface BincoInterface {
    int getBincoId();

    byte[] toBin();

    byte[] toMessage();
}
