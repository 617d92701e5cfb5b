/*
 * A plain data holder for one item, with an int image value, a string value, an int voice value
 * and a string check value, each read and written through a matching getter and setter.
 */
package com.sylenor.xiaodong.entity;

public class Kxjisuanqi_Entity {


    int img;
    String velues;
    int voice;
    String ckeck;

    Math math=null;



    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getVelues() {
        return velues;
    }

    public void setVelues(String velues) {
        this.velues = velues;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public String getCkeck() {
        return ckeck;
    }

    public void setCkeck(String ckeck) {
        this.ckeck = ckeck;
    }
}
