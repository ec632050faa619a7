package com.renvenia.app;

/** The chat with a matched user, its options, the conversation list and the negotiations. */
final class ChatScreens {
    private final MainActivity a;

    ChatScreens(MainActivity activity) { a = activity; }

    void showChat() { }
    void showConversationList() { }
    void switchConversation(String user) { }
    void deleteConversation(String user) { }
    void shareContact() { }
    void performShareContact() { }
    void showTradeResultDialog() { }
    void setTradeResult(int result) { }
    void saveRating(int stars) { }
    void endActiveConversation() { }
    void blockActiveUser() { }
    void showUserProfile() { }
    void rateTradeFromList(String user) { }
}
