function () {
    /* Hides the Wikipedia page's own chrome (header, navigation, footer) so that the article shows. */
    var chrome = ['header', 'nav', 'footer', '.header-container', '.minerva-header', '#mw-mf-page-left', '.minerva-footer', '#footer'];
    chrome.forEach(function (selector) {
        document.querySelectorAll(selector).forEach(function (element) {
            element.style.display = 'none';
        });
    });
}
