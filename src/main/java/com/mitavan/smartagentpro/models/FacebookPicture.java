package com.mitavan.smartagentpro.models;

public class FacebookPicture {

}
