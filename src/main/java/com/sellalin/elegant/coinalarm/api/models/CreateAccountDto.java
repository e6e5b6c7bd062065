/*
 * Holds a single password string with plain accessors; the no-arg constructor leaves it null.
 */
package com.sellalin.elegant.coinalarm.api.models;

public class CreateAccountDto {
    private String password;

    public CreateAccountDto(String password) {
        this.password = password;
    }

    public CreateAccountDto() {
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
