package com.mitavan.smartagentpro.qoe.models.esayapi;

public class Fault {

}
