/*
 * Holds the app's legal texts as string constants built at compile time: a terms-of-use document
 * and a privacy policy, both in Portuguese. The support link is defined once and spliced into both
 * texts, so editing it changes every place where the texts send users to the help form. The class
 * only groups these values. Every member is package-private, so only code in the same package can
 * read them. Each text is plain text with newline characters rather than markup, so whatever shows
 * it has to keep those line breaks for the sections to stay apart.
 */
package com.renvenia.app;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated; it exists only to group constants.
 */
final class LegalDocs {
    /**
     * Private, so no instance can be created from outside, and nothing inside the class calls it
     * either.
     */
    private LegalDocs() {}

    /**
     * Must stay declared above TERMS and PRIVACY, because their initializers read it by simple
     * name and Java rejects that kind of forward reference in a static field initializer at
     * compile time. A static final String set from a literal is a constant variable, so the
     * compiler folds its value into both texts and into any class that reads it. Changing it
     * therefore means recompiling those readers, not just this file.
     */
    static final String SUPPORT_URL = "https://trocamatch.example/suporte.html";

    /**
     * The whole initializer is a constant expression (string literals joined with + plus
     * SUPPORT_URL), so it is folded into one string at compile time and does no concatenation at
     * runtime. The layout is fixed: a title line, a version line and two contact lines, then nine
     * numbered sections. Each heading sits on its own line ending in one newline, and each body
     * ends with a blank line (two newlines), except the last, which ends with a single newline.
     * Adding a section means keeping that pattern and renumbering the headings after it. The link
     * appears only once, in the contact header.
     */
    static final String TERMS = "TERMOS DE USO — TROCAMATCH\n"
            + "Versão 2.1 — 14/10/2026\n"
            + "Responsável: Ana Souza Costa, pessoa física, São Paulo — SP.\n"
            + "Suporte e privacidade: formulário em " + SUPPORT_URL + ".\n\n"
            + "1. Finalidade e participação\n"
            + "O TrocaMatch permite anunciar produtos, enviar propostas, formar matches e conversar. O responsável fornece a tecnologia e não é proprietário, vendedor, comprador, transportador ou garantidor dos produtos anunciados. O app não processa pagamentos; valores e entrega são combinados diretamente entre as pessoas. O uso é destinado a maiores de 18 anos e pessoas civilmente capazes. Ao criar uma conta, você declara atender a essas condições e aceita estes Termos e a Política de Privacidade.\n\n"
            + "2. Conta e informações\n"
            + "Forneça informações verdadeiras e mantenha sua conta protegida. Não compartilhe senhas ou códigos. O e-mail de cadastro é usado para confirmação, recuperação e comunicações sobre a conta. Você pode editar seus dados e solicitar a exclusão. O responsável nunca precisa da sua senha para atender uma solicitação.\n\n"
            + "3. Anúncios e conteúdo permitido\n"
            + "Anuncie somente produtos que lhe pertençam ou cuja troca esteja autorizada. Descreva condições, defeitos, origem e o que aceita em troca com honestidade. É proibido publicar conteúdo ilícito, roubado, falsificado, ameaçador, discriminatório, abusivo, dados pessoais de terceiros, conteúdo sexual/adulto ou propaganda enganosa. Não anuncie armas, drogas, medicamentos, documentos, animais, álcool, tabaco ou produtos sujeitos a restrições que a plataforma não possa verificar. Você mantém os direitos sobre suas fotos e textos e autoriza seu tratamento e exibição para operar os anúncios e o compartilhamento que escolher.\n\n"
            + "4. Propostas, match e conclusão\n"
            + "Interesse enviado não garante aceite. Confira o produto ou valor antes de aceitar ou fazer contraproposta. Um match registra o aceite da proposta e libera a conversa; não comprova qualidade, pagamento ou entrega. A negociação permanece em andamento até que as duas pessoas confirmem a conclusão. Avaliações refletem a experiência das pessoas e não são garantia do responsável.\n\n"
            + "5. Segurança e contato\n"
            + "Confira a identidade e o funcionamento do produto. Prefira locais públicos, movimentados e confiáveis, avise alguém de sua confiança e não envie senhas ou códigos. Você decide se compartilha telefone ou outros dados na conversa. Conteúdo enviado a outra pessoa ou compartilhado fora do app pode ser copiado por quem o receber.\n\n"
            + "6. Denúncias, bloqueio e moderação\n"
            + "Você pode denunciar anúncios, usuários ou conversas pelos controles disponíveis e bloquear usuários. Denúncias são analisadas pelo responsável; medidas podem incluir retirada ou pausa de anúncios, restrição de conta pelo painel administrativo e encaminhamento às autoridades quando necessário. Não faça denúncias falsas. A abertura de uma denúncia não determina automaticamente que outra pessoa cometeu uma infração. Contate o suporte pelo formulário no site para acompanhar uma análise ou pedir revisão de uma medida. O atendimento do site gera um protocolo e uma chave de consulta; guarde os dois para acompanhar a resposta.\n\n"
            + "7. Responsabilidades\n"
            + "As pessoas participantes verificam propriedade, autenticidade, funcionamento e condições dos produtos e combinam custos, transporte e entrega. O responsável não garante os atos de terceiros nem o cumprimento de propostas. Isso não afasta responsabilidades que a legislação brasileira imponha ao próprio serviço nem direitos obrigatórios dos usuários. Nenhuma cláusula deve ser interpretada como renúncia a direitos legalmente protegidos.\n\n"
            + "8. Exclusão e direitos sobre dados\n"
            + "Solicite a exclusão pelo formulário de atendimento no site ou pela página externa de exclusão, sem precisar instalar o app. Nas versões que incluem o menu de privacidade, também é possível registrar o pedido em Perfil > Privacidade e suporte > Solicitar exclusão de conta. O atendimento confirma a titularidade antes de executar a exclusão da conta e dos dados associados. Um pedido externo, por si só, não comprova que a conta pertence a quem o enviou. Não é exclusão imediata automática: o registro do pedido inicia o atendimento. Anúncios, fotos e relações de negociação vinculados serão removidos; conversas compartilhadas podem deixar de estar disponíveis. Dados que precisem ser mantidos por uma obrigação legal ou defesa de direitos serão limitados ao necessário, com motivo e tratamento informados ao titular.\n\n"
            + "9. Alterações e legislação\n"
            + "Alterações relevantes serão informadas, e mudanças que exijam nova aceitação serão apresentadas no app. Aplicam-se as leis brasileiras e o foro legalmente competente, preservados os direitos do consumidor. A Política de Privacidade explica o tratamento dos dados e integra estes Termos.\n";

    /**
     * Built the same way as TERMS and likewise folded into a single constant at compile time, with
     * eight numbered sections following the same heading and blank-line pattern. It splices
     * SUPPORT_URL in twice, in the controller contact line and in the section on exercising
     * rights, so both spots follow any change to the link. Its version line matches the one in
     * TERMS, and TERMS declares this policy part of its own terms, so an edit to either text
     * should be checked against the other.
     */
    static final String PRIVACY = "POLÍTICA DE PRIVACIDADE — TROCAMATCH\n"
            + "Versão 2.1 — 14/10/2026\n"
            + "Controlador e contato: Ana Souza Costa, pessoa física, São Paulo — SP; canal de atendimento: " + SUPPORT_URL + ".\n\n"
            + "1. Quais dados tratamos\n"
            + "Conta: nome, e-mail, senha gerenciada pelo serviço de autenticação, telefone, CPF e CEP informados no cadastro; foto de perfil quando enviada. Anúncios: fotos, nome/descrição, condição, categoria, cidade/estado, itens desejados e valor aceito. Uso do serviço: propostas, contrapropostas, matches, mensagens, confirmação da troca, avaliações, bloqueios, denúncias e solicitações de exclusão. Atendimento no site: nome, e-mail, assunto, mensagem, protocolo, situação e resposta. A chave de consulta é guardada no servidor somente como resumo criptográfico. Os serviços técnicos podem processar registros de acesso, endereço IP e informações de falhas para segurança e funcionamento.\n\n"
            + "2. Finalidades\n"
            + "Criar e proteger a conta; confirmar e recuperar acesso; publicar e consultar anúncios; organizar propostas e conversas; executar as escolhas de compartilhamento; tratar relatos, prevenção de abuso e pedidos sobre dados; cumprir obrigações aplicáveis e defender direitos. CEP é usado no recurso de consulta de localização aproximada; não equivale a rastreamento contínuo por GPS. O app não solicita acesso amplo aos contatos ou aos arquivos do aparelho: a foto é escolhida pelo usuário.\n\n"
            + "3. Quem vê as informações\n"
            + "Nome e informações do anúncio são apresentados a usuários autenticados. A foto de perfil é disponibilizada no contexto de um match. CPF, e-mail e telefone de cadastro não são exibidos publicamente pelo app. Telefone ou outros dados podem ser vistos por outra pessoa se você decidir compartilhá-los na conversa. Denúncias e pedidos são acessíveis ao titular e ao atendimento; registros internos de moderação ficam restritos ao administrador. O atendimento do site é consultável por quem possuir o protocolo e a chave, que devem ser mantidos em sigilo. A fila completa é restrita aos administradores existentes do projeto. Se você compartilhar anúncio/foto em uma rede social ou aplicativo externo, essa cópia passa a ser tratada também pelo serviço escolhido e por quem a receber.\n\n"
            + "4. Provedores e segurança\n"
            + "Supabase presta serviços de autenticação, banco e armazenamento. O serviço de hospedagem da página pública utiliza a infraestrutura Sites/Cloudflare. A consulta deCEP usa a BrasilAPI. Esses fornecedores podem processar informações técnicas necessárias aos respectivos serviços e utilizar infraestrutura em outros países. Não vendemos os dados pessoais. O app usa HTTPS, sessão protegida pelo Android Keystore, controle de acesso por conta e armazenamento privado das fotos. Nenhuma medida garante segurança absoluta; comunique suspeitas de uso indevido ao suporte.\n\n"
            + "5. Base e necessidade do tratamento\n"
            + "Tratamos informações necessárias para prestar o serviço solicitado, cumprir obrigações e exercer direitos; usamos consentimento quando ele for a base adequada, inclusive nas escolhas de publicação e compartilhamento. Não use os campos do app para enviar informações sensíveis ou documentos que não sejam necessários ao serviço. A coleta deve permanecer limitada às finalidades descritas; você pode pedir esclarecimentos sobre qualquer categoria de dados.\n\n"
            + "6. Tempo de manutenção e exclusão\n"
            + "Mantemos dados enquanto necessários para a conta, as funcionalidades utilizadas e as finalidades informadas. Ao atender um pedido confirmado de exclusão, removemos a conta, o perfil, anúncios, fotos e dados associados nas relações existentes. Matches e mensagens vinculados podem ser removidos também da conversa da outra pessoa. Dados estritamente necessários a obrigações legais, prevenção de fraude ou defesa de direitos só serão retidos com acesso limitado e fundamento específico comunicado ao titular; não usamos retenção genérica como substituto da exclusão. Registros técnicos e cópias de segurança dos fornecedores seguem o ciclo aplicável de retenção; dados excluídos não devem ser repostos como conta ativa.\n\n"
            + "7. Como exercer seus direitos\n"
            + "Use o formulário em " + SUPPORT_URL + " para solicitar confirmação de tratamento, acesso, correção, informações, oposição ou eliminação, conforme aplicável. Você pode editar dados da conta no app. Para exclusão, use a página pública ou o assunto Exclusão de conta no atendimento. O botão no Perfil também pode ser utilizado quando disponível na versão instalada. O atendimento confirma sua titularidade antes de excluir ou entregar dados e informa o andamento; não envie senha, código, CPF ou documento por um pedido inicial. Se alguma informação adicional for indispensável, explicaremos a necessidade. Consulte a resposta do atendimento no site usando o protocolo e a chave; a resposta não é enviada automaticamente por e-mail. Enquanto a aba estiver aberta, ela pode guardar temporariamente o identificador e a chave para evitar duplicatas em novas tentativas, inclusive após a confirmação do envio; os textos da mensagem e o e-mail não são guardados nesse registro local. A solicitação registrada não é uma afirmação de que os dados já foram apagados.\n\n"
            + "8. Público e atualizações\n"
            + "O TrocaMatch se destina a maiores de 18 anos. Se houver suspeita de cadastro indevido por menor, contate o suporte. Mudanças relevantes nesta política serão informadas. Você também pode dirigir questões à autoridade brasileira de proteção de dados pelos canais oficiais.\n";
}
